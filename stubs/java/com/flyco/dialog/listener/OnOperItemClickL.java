/*
 * Stand-in for the FlycoDialog library's listener (not served by the registries): called with the
 * position of the tapped item of an ActionSheetDialog.
 */
package com.flyco.dialog.listener;

import android.view.View;
import android.widget.AdapterView;

public interface OnOperItemClickL {
    void onOperItemClick(AdapterView<?> parent, View view, int position, long id);
}

/*
 * Empty AppGlideModule subclass, so Glide keeps its default configuration.
 */
package com.almetor.tuodian.bean;

import com.bumptech.glide.module.AppGlideModule;

public class MyAppGlideModule extends AppGlideModule {

}

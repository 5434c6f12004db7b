/*
 * Extends AppGlideModule with no overrides, so Glide's defaults apply.
 */
package com.garmefen.play

import com.bumptech.glide.module.AppGlideModule

class MyGlideAppModule : AppGlideModule()

/*
 * Each key starts with the package name, which keeps it apart from extras that use a plain name.
 */
package com.caltavik.auro.vsdk.plugin

/** Extras that an OptionsCapableActivity reads from its intent. */
const val EXTRA_OPTIONS = "com.caltavik.auro.vsdk.plugin.EXTRA_OPTIONS"
const val EXTRA_NIGHT_MODE = "com.caltavik.auro.vsdk.plugin.EXTRA_NIGHT_MODE"

/*
 * Base activity that applies a night mode carried in its launching intent, then, on a fresh start
 * only, hands subclasses the plugin options parsed from the intent's options extra; a parse
 * failure shows a toast and falls back to default options.
 */
package com.caltavik.auro.vsdk.plugin

import android.content.Intent
import android.os.Bundle
import android.support.annotation.CallSuper
import android.support.v7.app.AppCompatActivity
import android.support.v7.app.AppCompatDelegate
import android.widget.Toast
import unnamed.OptionMap as PluginOptions

abstract class OptionsCapableActivity : AppCompatActivity() {

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        val mode = intent.getIntExtra(EXTRA_NIGHT_MODE, -100 /* AppCompatDelegate.MODE_NIGHT_UNSPECIFIED, not public here */)
        // The -100 default falls outside FOLLOW_SYSTEM..YES, so a missing extra leaves the global
        // mode untouched.
        if ((mode >= AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) &&
                (mode <= AppCompatDelegate.MODE_NIGHT_YES))
            AppCompatDelegate.setDefaultNightMode(mode)
        // The mode is set before super.onCreate so this activity is created with it.
        super.onCreate(savedInstanceState)
    }

    @CallSuper
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // A non-null bundle means recreation, such as after rotation, so options are not
        // initialized again.
        if (savedInstanceState == null) {
            onInitializePluginOptions()
        }
    }

    protected fun pluginOptions(intent: Intent = getIntent()): PluginOptions {
        val options = intent.getStringExtra(EXTRA_OPTIONS)
        return try {
            PluginOptions(options)
        } catch (ex: IllegalArgumentException) {
            Toast.makeText(this, ex.message, Toast.LENGTH_SHORT).show()
            PluginOptions()
        }
    }

    /**
     * The default argument is resolved at the call site, reading the current intent.
     */
    protected abstract fun onInitializePluginOptions(options: PluginOptions = pluginOptions())
}

package com.pelvorix.vbox.client.stub;

import android.content.ContentProvider;

/**
 * Base of the provider slots ($ProviderN) a clone's providers are published in.
 */
public abstract class ProxyContentProvider extends ContentProvider {
}

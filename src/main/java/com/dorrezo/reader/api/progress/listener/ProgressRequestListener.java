package com.dorrezo.reader.api.progress.listener;

/**
 * Listener for the progress of an upload, as ApiServiceManager.upload takes it.
 */
public interface ProgressRequestListener {
}

/*
 * Callback that receives progress as loaded and total counts.
 */
package ru.brivarix.ott.chromecast.exceptions;

public interface ProgressListener 
{
	void onProgress(int loaded, int total);
}

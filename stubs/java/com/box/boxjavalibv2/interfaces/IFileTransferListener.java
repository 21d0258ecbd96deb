// Stand-in for the Box SDK's transfer callback (stubs/, see README).
package com.box.boxjavalibv2.interfaces;

import java.io.IOException;

public interface IFileTransferListener
{
	void onIOException(IOException e);

	void onProgress(long bytesTransferred);

	void onCanceled();

	void onComplete(String status);
}

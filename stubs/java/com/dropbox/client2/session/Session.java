// Stand-in for the Dropbox SDK's session type (stubs/, see README).
package com.dropbox.client2.session;

public interface Session
{
	enum AccessType { DROPBOX }

	boolean isLinked();
}

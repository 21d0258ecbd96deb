/*
 * Reports whether Wi-Fi or mobile data is connected by reading NetworkInfo from a
 * ConnectivityManager fetched once at construction. A missing NetworkInfo for a type counts as not
 * connected.
 */
package com.cymelia.xeroxprintback;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Use to manage network connectivity flows.
 *
 */
public class NetworkConnectionManager
{
	private Context 				m_oContext					= null;
	private ConnectivityManager 	m_oConnectivityManager		= null;
	
	public NetworkConnectionManager(Context oContext)
	{
		m_oContext				= oContext;
		// Every check below uses this service, so the context must be non-null when constructed.
		m_oConnectivityManager 	= (ConnectivityManager)m_oContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
	
	/**
	 * Wi-Fi must be CONNECTED, available and connected; mobile needs only the CONNECTED state, so
	 * a Wi-Fi that fails the stricter test still yields true when mobile is up.
	 */
	public Boolean IsConnected()
	{
		NetworkInfo oWifiInfo 		= m_oConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo	oMobileInfo 	= m_oConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		
		//	If applicable, check Wi-Fi first
		if(oWifiInfo != null && oWifiInfo.getState() == NetworkInfo.State.CONNECTED  // Check all of these to ensure a solid Wi-Fi connection
				 && oWifiInfo.isAvailable() && oWifiInfo.isConnected())
			return true;
		else if(oMobileInfo != null && oMobileInfo.getState() == NetworkInfo.State.CONNECTED)
			return true;
		else
			return false;
	}
	
	public Boolean IsConnectedToWifi()
	{
		NetworkInfo oWifiInfo = m_oConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Checks only the state, unlike the stricter Wi-Fi test in IsConnected.
		return oWifiInfo != null && oWifiInfo.getState() == NetworkInfo.State.CONNECTED;
	}
	
	public Boolean IsConnectedToMobileNetwork()
	{
		NetworkInfo oMobileInfo = m_oConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return oMobileInfo != null && oMobileInfo.getState() == NetworkInfo.State.CONNECTED;
	}
}

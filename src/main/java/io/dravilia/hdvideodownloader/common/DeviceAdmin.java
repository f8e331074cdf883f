/*
 * Receives device-administrator callbacks for the app; disabling needs no cleanup, and a disable
 * request answers with a fixed text.
 */
package io.dravilia.hdvideodownloader.common;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;

public class DeviceAdmin extends DeviceAdminReceiver
{
	private static DevicePolicyManager getDevicePolicyManager(Context context)
	{
		return (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
	}

	@Override
	public void onDisabled(Context context, Intent intent)
	{
	}
	
		
	@Override
	public CharSequence onDisableRequested(Context context, Intent intent)
	{
		// Android shows the returned text to the user as a warning before admin rights are
		// removed.
		return "hoooooooo";
	}
}

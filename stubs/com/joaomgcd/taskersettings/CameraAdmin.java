// Stand-in for the helper app's device admin, through which ServiceBackCompat switches the camera.
package com.joaomgcd.taskersettings;

import android.app.admin.DeviceAdminReceiver;

public class CameraAdmin extends DeviceAdminReceiver {
}

/*
 * Dialog-driven fragment that asks for confirmation and, on the positive button, requests the
 * permissions read from its arguments, tagging the result with the stored request code.
 */
package au.com.pribetia.obfuscated;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

public final class PermissionsFragment
  extends Fragment
  implements DialogButtonListener
{
  public final static int NO_CALLBACK = 0;

  public String[] permissions;
  public int requestCode;
  public Activity activity;

  @Override
  public void onPositiveButton(int dialogRequestCode) {
    // The permission result comes back tagged with requestCode.
    ActivityCompat.requestPermissions(getActivity(), permissions, requestCode);
  }

  @Override
  public void onNegativeButton(int dialogRequestCode) {
  }

  @Override
  public void setArguments(Bundle args) {
    // A null bundle gives an empty permission list and the NO_CALLBACK code of 0.
    permissions = args == null ? new String[0] : args.getStringArray("permissions");
    requestCode = args == null ? NO_CALLBACK : args.getInt("callbackRef");
  }
}

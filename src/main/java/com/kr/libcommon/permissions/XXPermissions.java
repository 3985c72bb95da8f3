/*
 * A builder gathers permission names, and request either answers at once from checkSelfPermission
 * or adds a PermissionFragment that carries the names and the callback. In onResume the fragment
 * asks the system once. onRequestPermissionsResult sorts each asked permission into granted or
 * denied, removes the fragment, and calls the callback at most once through hasPermission and/or
 * noPermission.
 */
package com.kr.libcommon.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions on Android's own API: with(activity).permission(name).request(callback)
 * asks the system for the permissions not yet held and answers the callback once. The system's
 * answer reaches a small headless fragment added to the activity, so the activity itself needs
 * no onRequestPermissionsResult.
 */
public final class XXPermissions {
    /**
     * The fragment ignores any result that does not carry this code.
     */
    private static final int REQUEST_CODE = 0x5A5A;
    private static final String FRAGMENT_TAG = "kr_permission_request";

    private final Activity activity;
    /**
     * Insertion order is kept. Null names and duplicates are dropped by permission().
     */
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String permission) {
        if (permission != null && !permissions.contains(permission)) {
            permissions.add(permission);
        }
        return this;
    }

    /**
     * Permissions already held are answered at once through hasPermission(all, true); otherwise
     * the system is asked, and the callback hears the grant and the refusals when it answers.
     */
    public void request(OnPermission callback) {
        // An empty list passes the check, so the callback hears hasPermission with an empty list
        // and true at once.
        if (isHasPermission(activity, permissions.toArray(new String[0]))) {
            if (callback != null) {
                callback.hasPermission(new ArrayList<>(permissions), true);
            }
            return;
        }
        // The fragment gets its own array, so calling permission() on this builder afterwards does
        // not change a request already sent.
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = permissions.toArray(new String[0]);
        fragment.callback = callback;
        FragmentManager manager = activity.getFragmentManager();
        // The fragment has no view and is added only to receive the system's answer.
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state.
        manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /**
     * Returns true only when every name is granted. A null context or a null array returns false.
     */
    public static boolean isHasPermission(Context context, String... permissions) {
        if (context == null || permissions == null) {
            return false;
        }
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks once it is attached and removes itself when the answer came.
     */
    @SuppressWarnings("deprecation")
    public static final class PermissionFragment extends Fragment {
        String[] permissions;
        OnPermission callback;
        private boolean asked;

        @Override
        public void onResume() {
            super.onResume();
            // onResume runs again each time the fragment resumes, for example after the system
            // dialog closes. The asked flag keeps this to a single request.
            if (asked || permissions == null) {
                return;
            }
            asked = true;
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            boolean quick = false;
            // The loop walks the asked permissions and looks each one up by name in the answer. If
            // the answer arrays are empty, as when the request is interrupted, every permission
            // counts as denied.
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int index = indexOf(names, permission);
                boolean ok = index >= 0 && results != null && index < results.length
                        && results[index] == PackageManager.PERMISSION_GRANTED;
                if (ok) {
                    granted.add(permission);
                } else {
                    denied.add(permission);
                    // Refused without the rationale now means "don't ask again" was chosen.
                    if (getActivity() != null && !getActivity().shouldShowRequestPermissionRationale(permission)) {
                        quick = true;
                    }
                }
            }
            // The callback is cleared before the fragment is removed, so a repeated result cannot
            // answer a second time.
            OnPermission answer = callback;
            callback = null;
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (answer == null) {
                return;
            }
            // Both calls can happen for one request. If A and B are asked and only A is granted,
            // the callback hears hasPermission([A], false) and then noPermission([B], quick).
            if (!granted.isEmpty()) {
                answer.hasPermission(granted, denied.isEmpty());
            }
            if (!denied.isEmpty()) {
                answer.noPermission(denied, quick);
            }
        }

        /**
         * A plain linear search by equals that returns -1 when the name is absent or names is
         * null.
         */
        private static int indexOf(String[] names, String permission) {
            if (names == null) {
                return -1;
            }
            for (int i = 0; i < names.length; i++) {
                if (permission.equals(names[i])) {
                    return i;
                }
            }
            return -1;
        }
    }
}

/*
 * Grant state comes from checkSelfPermission before and after asking; the system's result arrays
 * go unread.
 */
package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Small working replacement of XXPermissions: checks the permissions with the platform, answers at
 * once when all are granted, else asks Android for the missing ones through a headless fragment
 * and answers from the user's choice.
 */
public final class XXPermissions {

    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public void request(OnPermission callback) {
        List<String> denied = denied(activity, permissions);
        if (denied.isEmpty()) {
            callback.hasPermission(permissions, true);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = permissions;
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    private static List<String> denied(Activity activity, List<String> permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    public static final class RequestFragment extends Fragment {

        private List<String> permissions;
        private OnPermission callback;

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            if (permissions != null) {
                requestPermissions(permissions.toArray(new String[0]), 1);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] grantResults) {
            List<String> denied = denied(getActivity(), permissions);
            if (denied.isEmpty()) {
                callback.hasPermission(permissions, true);
            } else {
                // A partly granted request gets only noPermission with the denied ones, unlike
                // XXPermissions, which also calls hasPermission for the granted ones with isAll
                // false.
                callback.noPermission(denied, !getActivity().shouldShowRequestPermissionRationale(denied.get(0)));
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}

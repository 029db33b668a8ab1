/*
 * Builds a chooser from package names passed as arguments and hands the picked app's launch
 * component to AgentSettingsFragment.saveComponent. The packages field and the dialog's label
 * array share indices, which is how a tapped row is mapped back to its package.
 */
package com.fenvatec.core.preferences;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.fenvatec.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog listing the launchable apps among the "packages" argument, each once. The chosen app's
 * launch activity goes to the settings fragment's saveComponent.
 */
public class PackageChooserFragment extends DialogFragment implements DialogInterface.OnClickListener {

    private final AgentSettingsFragment fragment;
    private final List<String> packages = new ArrayList<String>();

    public PackageChooserFragment(AgentSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        PackageManager pm = getActivity().getPackageManager();
        List<CharSequence> labels = new ArrayList<CharSequence>();
        // Cleared first so that a rebuilt dialog does not append to the previous list and shift
        // the indices.
        packages.clear();
        for (String pkg : getArguments().getStringArray("packages")) {
            Intent launch = pm.getLaunchIntentForPackage(pkg);
            // Apps with no launch intent are left out, and a name listed twice keeps only its
            // first row; for example, arguments [a, b, a] yield rows for a and b only, at indices
            // 0 and 1.
            if (launch != null && !packages.contains(pkg)) {
                packages.add(pkg);
                labels.add(pm.resolveActivity(launch, 0).loadLabel(pm));
            }
        }
        return new AlertDialog.Builder(getActivity()).setTitle(R.string.choose_app)
                .setItems(labels.toArray(new CharSequence[labels.size()]), this).create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PackageManager pm = getActivity().getPackageManager();
        fragment.saveComponent(pm.getLaunchIntentForPackage(packages.get(which)).getComponent());
    }
}

/*
 * Shows the scanner screen by inflating its data-binding layout, and packs the requested scanner
 * types into the fragment's arguments. newInstance builds the fragment with the bundle from
 * getLaunchBundle, which stores each type's int value, in input order, as an int array under the
 * key "scannerTypes".
 */
package de.fenrevia.funke_newsapp.presentation.page.mycard.scanner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.google.android.gms.common.util.ArrayUtils;

import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.databinding.FragmentScannerMainBinding;
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment;

import java.util.ArrayList;

public class ScannerFragment extends BaseFragment {

    public static final String TAG = ScannerFragment.class.getSimpleName();

    /**
     * Set in onCreateView and null before the view is created.
     */
    FragmentScannerMainBinding mBinding;

    public static ScannerFragment newInstance(ScannerType[] scannerTypes) {
        ScannerFragment fragment = new ScannerFragment();
        fragment.setArguments(getLaunchBundle(scannerTypes));
        return fragment;
    }

    /**
     * An empty array still stores the key, holding an empty int array, so the argument is never
     * missing.
     */
    public static Bundle getLaunchBundle(ScannerType[] scannerTypes) {
        Bundle bundle = new Bundle();
        ArrayList<Integer> integerList = new ArrayList<>();
        for (ScannerType scannerType : scannerTypes) {
            integerList.add(scannerType.getIntValue());
        }
        bundle.putIntArray("scannerTypes", ArrayUtils.toPrimitiveArray(integerList));

        return bundle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_scanner_main, container, false);

        return mBinding.getRoot();
    }
}

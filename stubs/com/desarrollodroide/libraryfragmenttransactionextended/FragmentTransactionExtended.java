/*
 * Replacement for the FragmentTransactionExtended library (animated fragment transactions), written from its
 * one caller, Login4MessageVerificationActivity: it replaces the first fragment with the second in the container,
 * playing the animators of the transition type asked for, and puts the step on the back stack (the activity's
 * back() pops it). Only the transition type the app uses is defined here; its animators are in res/animator.
 */
package com.desarrollodroide.libraryfragmenttransactionextended;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;

import com.welladex.neuterVersion.R;

public class FragmentTransactionExtended {

	/** The new fragment slides in from the right and the old one out to the left; back plays it reversed. */
	public static final int SLIDE_HORIZONTAL = 13;

	private FragmentTransaction mTransaction;
	private Fragment mSecond;
	private int mContainerViewId;

	public FragmentTransactionExtended(Context context, FragmentTransaction fragmentTransaction,
			Fragment first, Fragment second, int containerViewId) {
		mTransaction = fragmentTransaction;
		mSecond = second;
		mContainerViewId = containerViewId;
	}

	/** Sets the animators of the given transition type; an unknown type leaves the transaction unanimated. */
	public void addTransition(int transitionType) {
		switch (transitionType) {
		case SLIDE_HORIZONTAL:
			mTransaction.setCustomAnimations(R.animator.slide_fragment_horizontal_right_in,
					R.animator.slide_fragment_horizontal_left_out,
					R.animator.slide_fragment_horizontal_left_in,
					R.animator.slide_fragment_horizontal_right_out);
			break;
		default:
			break;
		}
	}

	/** Replaces the container's fragment (the first) with the second, on the back stack, and commits. */
	public int commit() {
		mTransaction.replace(mContainerViewId, mSecond);
		mTransaction.addToBackStack(null);
		return mTransaction.commit();
	}
}

/*
 * Collects a container ID, a FragmentManager and a fragment, plus optional animations,
 * add-or-replace type and back-stack settings, and applies them in one transaction. Every setter
 * returns the builder for chaining. Only commit() touches the FragmentManager. When a setter is
 * never called, commit() uses the defaults: REPLACE, zero animations and no back-stack entry.
 */
package vn.com.mimenix.clipvn.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Builds and commits one fragment transaction into a container.
 */
public class VegaIdFragmentTransactionBuilder {

    public enum TransactionType {
        REPLACE, ADD
    }

    private int mContainerViewId;
    private FragmentManager mFragmentManager;
    private Fragment mFragment;
    /**
     * Zero means no animation, so unset pairs are passed to setCustomAnimations as zeros.
     */
    private int mEnter, mExit, mPopEnter, mPopExit;
    private TransactionType mType = TransactionType.REPLACE;
    private String mBackStackTag;
    private boolean mAddToBackStack;
    private boolean mClearBackStack;

    public VegaIdFragmentTransactionBuilder(int containerViewId, FragmentManager fragmentManager, Fragment fragment) {
        mContainerViewId = containerViewId;
        mFragmentManager = fragmentManager;
        mFragment = fragment;
    }

    /**
     * Acts on the fragment at once, not at commit time.
     */
    public VegaIdFragmentTransactionBuilder setAgument(Bundle bundle) {
        mFragment.setArguments(bundle);
        return this;
    }

    public VegaIdFragmentTransactionBuilder setAnim(int enter, int exit) {
        mEnter = enter;
        mExit = exit;
        return this;
    }

    public VegaIdFragmentTransactionBuilder setAnimPop(int popEnter, int popExit) {
        mPopEnter = popEnter;
        mPopExit = popExit;
        return this;
    }

    public VegaIdFragmentTransactionBuilder setType(TransactionType type) {
        mType = type;
        return this;
    }

    /**
     * The tag is used only when addToBackStack() is also called; a null tag is allowed.
     */
    public VegaIdFragmentTransactionBuilder setBacktackTag(String tag) {
        mBackStackTag = tag;
        return this;
    }

    public VegaIdFragmentTransactionBuilder addToBackStack() {
        mAddToBackStack = true;
        return this;
    }

    /**
     * The back stack is emptied before the transaction is committed.
     */
    public VegaIdFragmentTransactionBuilder clearBackStack() {
        mClearBackStack = true;
        return this;
    }

    public void commit() {
        if (mClearBackStack) {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry. The pop is queued on the
            // manager before the transaction below, so it runs first.
            mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.setCustomAnimations(mEnter, mExit, mPopEnter, mPopExit);
        if (mType == TransactionType.ADD) {
            transaction.add(mContainerViewId, mFragment);
        } else {
            transaction.replace(mContainerViewId, mFragment);
        }
        if (mAddToBackStack) {
            transaction.addToBackStack(mBackStackTag);
        }
        // Does not throw after the activity has saved its state, but a change made then can be
        // lost if the activity is later restored.
        transaction.commitAllowingStateLoss();
    }
}

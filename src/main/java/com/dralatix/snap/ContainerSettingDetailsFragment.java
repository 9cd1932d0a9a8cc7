/*
 * Shows the container settings screen as a detail fragment whose sections come from a helper
 * supplied by the container component. initData fetches that helper and attaches this fragment to
 * it, and the helper's language row later calls back into onLanguageSelect, which starts the
 * language activity for a result. styleViews sets the background, using a blurred copy of the
 * master background image when the theme is transparent.
 */
package com.dralatix.snap;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.dralatix.conference.languages.ContainerLanguagesFragmentActivity;
import com.dralatix.core.conference.container.QMContainerComponent;
import com.dralatix.ptc17.R;
import com.dralatix.qmactivity.WidgetDetailsFragment;
import com.dralatix.qmactivity.detailwidget.QMDetailViewFragmentHelper;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.utility.BitmapDrawableUtility;
import com.dralatix.utility.DrawableUtility;

public class ContainerSettingDetailsFragment extends WidgetDetailsFragment {

    public static final String TAG = ContainerSettingDetailsFragment.class.getName();

    /**
     * Request code sent with the language activity launch, so its result can be told apart from
     * other requests.
     */
    protected static final int CONTAINER_SETTINGS_LANGUAGE_INTENT_CODE = 2000;

    public static ContainerSettingDetailsFragment getInstance(){
        return new ContainerSettingDetailsFragment();
    }

    @Override
    protected void initData() {
        super.initData();
        // The cast requires qmComponent to be a QMContainerComponent; any other component type
        // fails here with a ClassCastException.
        mDetailViewFragmentHelper = ((QMContainerComponent) qmComponent).getContainerSettingDetailFragmentInterface();

        // A missing helper is treated as a configuration error and fails fast, before
        // attachFragment would be called on null.
        if (mDetailViewFragmentHelper == null) {
            throw new IllegalArgumentException(QMDetailViewFragmentHelper.class.getSimpleName() + " must be provided by the " + QMComponent.class.getSimpleName());
        }
        // The helper's click actions later reach this fragment through mFragment, cast to this
        // class.
        mDetailViewFragmentHelper.attachFragment(this);
    }


    /**
     * Launches a new activity for Language settings
     */
    public void onLanguageSelect() {
    	Intent languageIntent = new Intent(mContext, ContainerLanguagesFragmentActivity.class);
    	// The fragment's own arguments are reused, so the keys below are written into that same
    	// Bundle and everything it already holds is forwarded to the language activity.
    	Bundle b = getArguments();
    	if (b == null) {
    		b = new Bundle();
    	}
    	b.putString("snapEventAppId", qmQuickEvent.getAppId());
    	b.putBoolean("containerSettingLanguage", true);
    	// mContext must be an Activity for the result request that follows, and the result returns
    	// to that activity with request code 2000.
    	languageIntent.putExtras(b);
		((Activity) mContext).startActivityForResult(languageIntent, CONTAINER_SETTINGS_LANGUAGE_INTENT_CODE);
    }
    
    @Override
    protected void styleViews() {

    	// A transparent theme gets a blurred background, computed once and afterwards read from
    	// the cache directory under the blur_bg_master_app name.
    	if (getStyleSheet().isThemeTransparent()) {
    		BitmapDrawable bgDrawable = BitmapDrawableUtility.getDrawableFromCacheDirector(mContext, getString(R.string.blur_bg_master_app));
    		if(bgDrawable == null){
		        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_master_app);
		        // The blur radius is 20, and the blurred bitmap is both exported to the cache and
		        // used right away.
		        Bitmap blurBitmap = DrawableUtility.fastblur(bitmap, 20);
		        // Cache the blurred background so it can be reused next time
		        BitmapDrawableUtility.exportBitmapToCacheDirectory(mContext, qmContext, blurBitmap, getString(R.string.blur_bg_master_app));
		        bgDrawable = new BitmapDrawable(mContext.getResources(), blurBitmap);
    		}
			mView.setBackgroundDrawable(bgDrawable);
        } 
        
        else {
            // An opaque theme uses the unblurred image directly, with no cache lookup.
            Drawable bgDrawable = getResources().getDrawable(R.drawable.bg_master_app);
            mView.setBackgroundDrawable(bgDrawable);
        }

    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.qm_detail_fragment;
    }
    
}

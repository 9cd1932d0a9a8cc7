/*
 * Builds the widget sections for the container settings screen: one section holding a two-column
 * language row, plus a logout footer when the event uses container login. getWidgetSections stores
 * the context and stylesheet that addLanguages reads, so it must run first. Clicking the language
 * row calls back into ContainerSettingDetailsFragment.onLanguageSelect. Clicking logout shows a
 * progress dialog and calls the logon component's logout RPC, whose callback dismisses the dialog
 * and restarts AppStartupFlowActivity whether or not the RPC succeeded.
 */
package com.dralatix.snap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.dralatix.conference.logon.QMLogonComponent;
import com.dralatix.conference.start.AppStartupFlowActivity;
import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ptc17.R;
import com.dralatix.qmactivity.detailwidget.QMDetailViewFragmentHelper2;
import com.dralatix.qmactivity.detailwidget.action.QMWidgetAction;
import com.dralatix.qmactivity.detailwidget.datamapper.QMButtonWidgetDataMapper;
import com.dralatix.qmactivity.detailwidget.datamapper.QMMultiTextDataMapper;
import com.dralatix.qmactivity.detailwidget.section.QMContainerWidgetSectionWithBuiltInHeader;
import com.dralatix.qmactivity.detailwidget.section.QMWidgetSection;
import com.dralatix.qmactivity.detailwidget.section.QMWidgetSectionInterface;
import com.dralatix.qmactivity.detailwidget.widget.QMWidget;
import com.dralatix.qmactivity.detailwidget.widget.container.QMContainerLogoutButtonWidget;
import com.dralatix.qmactivity.detailwidget.widget.presentation.QMTwoColumnWidget;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.localization.Localer;
import com.dralatix.utility.ActivityUtility;

import java.util.ArrayList;
import java.util.Hashtable;

public class ContainerSettingDetailsFragmentHelper extends QMDetailViewFragmentHelper2 {
	/**
	 * Rebuilt on each getWidgetSections call, and it holds only the language section.
	 */
	private ArrayList<QMWidgetSectionInterface> mSections;
	
	private Context mContext;
	private QMStyleSheet mStyleSheet;
	private QMQuickEvent mQuickEvent;
	private QMContext mQMContext;
	private Localer mLocaler;
	
	/**
	 * The QM context and localizer come from the quick event here, while the Android context and
	 * stylesheet are only known later, in getWidgetSections.
	 */
	public ContainerSettingDetailsFragmentHelper(QMQuickEvent quickEvent) {
		mQuickEvent = quickEvent;
		mQMContext = mQuickEvent.getQMContext();
		mLocaler = mQuickEvent.getLocaler();
	}
	
	@Override
	public boolean hasOptionsMenu() {
		return false;
	}
	
	@Override
	public ArrayList<QMWidgetSectionInterface> getWidgetSections(Context context, QMStyleSheet styleSheet,
			QMObject data, FragmentManager mgr) {
		mContext = context;
		mStyleSheet = styleSheet;
		
		// A new list is built on every call, so the language text reflects the locale selected at
		// that moment.
		mSections = new ArrayList<QMWidgetSectionInterface>();
		mSections.add(addLanguages());
		return mSections;
	}
	
	protected QMWidgetSectionInterface addLanguages(){
		QMWidgetSectionInterface section = new QMContainerWidgetSectionWithBuiltInHeader(mContext, mStyleSheet, mLocaler.getString(L.LABEL_LANGUAGE_SETTINGS),
				false, mContext.getString(R.string.CONTAINER_SETTING_LANGUAGE_HEADER));
		QMTwoColumnWidget languageWidget = new QMTwoColumnWidget(mContext, mQMContext, mStyleSheet, null, mContext.getString(R.string.CONTAINER_SETTING_LANGUAGE));
		// The first column shows the localized language label and the second the display name of
		// the currently selected locale code.
		String localeSelected = mQuickEvent.getQMEventLocaleManager().getSelectedLocale();
		Hashtable<String, String> languageText = new Hashtable<String, String>();
		languageText.put("Text1", mLocaler.getString(L.LABEL_LANGUAGE));
		languageText.put("Text2", mQuickEvent.getQMEventLocaleManager().getLocaleName(localeSelected));
		QMMultiTextDataMapper dataMapper = new QMMultiTextDataMapper(languageText);
		languageWidget.setDataMapper(dataMapper);
		// The cast requires the attached fragment to be a ContainerSettingDetailsFragment; any
		// other fragment class makes the click throw ClassCastException.
		QMWidgetAction<QMWidget> action = new QMWidgetAction<QMWidget>(mContext, languageWidget){
			@Override
			public void click(View view, QMWidget obj) {
				((ContainerSettingDetailsFragment) mFragment).onLanguageSelect();
			}
		};
		
		languageWidget.setItemClick(action);
		section.addWidget(languageWidget);
		return section;
	}

	/**
	 * This screen does no row lookup, so null is returned for every rowId.
	 */
	@Override
	public QMObject getQMObject(long rowId) {
		// Not Applicable
		return null;
	}

	@Override
	public QMWidgetSectionInterface getFooterSection(final Context context,
			QMStyleSheet styleSheet, QMObject data, FragmentManager mgr) {
		
		// Without container login the footer stays null and no logout button is built.
		QMWidgetSectionInterface section = null;
		if (mQuickEvent.isContainerLogin()) {
			section = new QMWidgetSection(context);
			QMContainerLogoutButtonWidget button = new QMContainerLogoutButtonWidget(
					context,
					mQMContext, 
					styleSheet, 
					styleSheet.getBackgroundColor(), 
					context.getString(R.string.BUTTON_LOGOUT));
			
			QMButtonWidgetDataMapper dataMapper = new QMButtonWidgetDataMapper(mLocaler.getString(L.BUTTON_LOGOUT));
			
			QMWidgetAction<QMWidget> logoutButtonClick = new QMWidgetAction<QMWidget>(context, null){
				@Override
				public void click(View view, QMWidget obj) {
					// The logon component is looked up by key at click time; if none is
					// registered, the click does nothing: no dialog and no RPC.
					QMLogonComponent logonComponent = (QMLogonComponent) mQuickEvent.getQMComponentsByKey().get(QMLogonComponent.getComponentKey());
					if(logonComponent != null){
						// The dialog is posted to the UI thread before the RPC starts, and
						// logOutCallback dismisses it.
						mFragment.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								ActivityUtility.showProgressDialog(
										mFragment.getChildFragmentManager(),
										null);

							}
						});
						logonComponent.logOutRPC(logOutCallback(context));
					}
					
				}
			};
			button.setDataMapper(dataMapper);
			button.setItemClick(logoutButtonClick);
			section.addWidget(button);
		}
		return section;
	}
	
	/**
	 * Dismissal and startActivity are posted through the Activity's runOnUiThread, so context must
	 * be an Activity.
	 */
	private QMCallback<Boolean> logOutCallback(final Context context) {
		return new QMCallback<Boolean>() {

			@Override
			public void done(Boolean isSuccess, Exception e) {
				((Activity) context).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						ActivityUtility.dismissProgressDialog(mFragment.getChildFragmentManager());
					}
				});
				// Failure is only logged, and the flow below still goes to the startup activity.
				// isSuccess is unboxed here, so a null value would throw.
				if (!isSuccess) {
					QL.with(mQMContext, this).e("Logout RPC failed.", e);
				}
				// The extras bundle is empty. FLAG_ACTIVITY_CLEAR_TOP closes activities above an
				// AppStartupFlowActivity already in the task and brings it to the front; otherwise
				// a new one starts.
				final Intent intent = new Intent(context, AppStartupFlowActivity.class);
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				((Activity)context).runOnUiThread(new Runnable() {
					@Override
				public void run() {
					context.startActivity(intent);
				}});
			}
		};
	}
	
}

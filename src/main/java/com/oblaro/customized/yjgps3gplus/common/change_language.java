/*
 * Applies the app's language setting, stored in SQLite as a short code, to the UI. It stores a
 * default code on first run, switches the resource locale, chooses the cover and explanation
 * backgrounds, and maps the locale to a code for address lookups. Each method that uses the
 * database opens the shared instance and closes it before returning.
 */
package com.oblaro.customized.yjgps3gplus.common;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.oblaro.customized.yjgps3gplus.R;
import com.oblaro.customized.yjgps3gplus.sqlite.SQL_lite;

import java.util.Locale;

public class change_language {
	public static void Default_language( Activity activity ) {
		SQL_lite my = SQL_lite.Instance();
		// "no" means no language has been stored yet. In that case "tw" is stored whether or not
		// the device locale is Traditional Chinese; an existing choice is left alone.
		if( my.get_language().equals( "no" ) ) {
			Configuration configuration = activity.getResources().getConfiguration(); // 获得设置对象
			boolean big5;

			if( configuration.locale.equals( java.util.Locale.TRADITIONAL_CHINESE ) ) { //繁體中文
				big5 = true;
				my.change_language( "tw" );
			} else { //其他國家語言
				big5 = false;
			}
			if( !big5 ) {
				my.change_language( "tw" );
			}
		}
		my.close();
	}

	/**
	 * Does nothing, so calling it has no effect.
	 */
	public static void language_check(Activity activity ) {
	}

	public static void cover_language_check( Activity activity ) {
		SQL_lite my = SQL_lite.Instance();
		String language = my.get_language();
		my.close();
		// Screens without the cover image get null here and are left unchanged.
		ImageView vi = (ImageView) activity.findViewById( R.id.cover_imageView );
		if( vi != null ) {
			// Only the "tw" code sets a background; any other code keeps the layout's own.
			if( language.equals( "tw" ) ) {
				if( activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {
					vi.setBackgroundDrawable( activity.getResources().getDrawable( R.drawable.ty_login_bg ) );
				} else {
					vi.setBackgroundDrawable( activity.getResources().getDrawable( R.drawable.ty_login_bg ) );
				}
			}
		}
	}

	/**
	 * Only "tw" is acted on. It is saved to the database and applied by updating the Resources
	 * configuration, which changes the strings the activity loads afterwards. Any other code does
	 * nothing.
	 */
	public static void setting_language( Activity activity, String language ) {
		Resources resources = activity.getResources();
		Configuration configuration = resources.getConfiguration(); // 获得设置对象

		if( language.equals( "tw" ) ) {
			SQL_lite my = SQL_lite.Instance();
			my.change_language( "tw" );
			my.close();
			configuration.locale = Locale.TRADITIONAL_CHINESE;
			resources.updateConfiguration( configuration, null );
		}
	}

	/**
	 * Returns "zh-tw" for the Traditional Chinese locale (zh_TW) and "en" for every other locale,
	 * including other Chinese variants.
	 */
	public static String address_language_check( Activity activity ) {
		Configuration configuration = activity.getResources().getConfiguration(); // 获得设置对象
		if( configuration.locale.equals( Locale.TRADITIONAL_CHINESE ) ) {
			return "zh-tw";
		} else {
			return "en";
		}
	}

	/**
	 * Expects all five explanation page views in the current layout. For each of the codes tw, en,
	 * de and ru, every page gets its tw_explain drawable. Any other code leaves the backgrounds as
	 * the layout defines them.
	 */
	public static void Explain_language_check( Activity activity ) {
		SQL_lite my = SQL_lite.Instance();
		String language = my.get_language();
		my.close();
		LinearLayout back1 = (LinearLayout) activity.findViewById( R.id.explain_page1 );
		LinearLayout back2 = (LinearLayout) activity.findViewById( R.id.explain_page2 );
		LinearLayout back3 = (LinearLayout) activity.findViewById( R.id.explain_page3 );
		LinearLayout back4 = (LinearLayout) activity.findViewById( R.id.explain_page4 );
		AbsoluteLayout back5 = (AbsoluteLayout) activity.findViewById( R.id.explain_page5 );

		if( language.equals( "tw" ) ) {


			back1.setBackgroundDrawable( activity.getResources().getDrawable( R.drawable.tw_explain_1 ) );
			back2.setBackgroundDrawable( activity.getResources().getDrawable( R.drawable.tw_explain_2 ) );
			back3.setBackgroundDrawable( activity.getResources().getDrawable( R.drawable.tw_explain_3 ) );
			back4.setBackgroundDrawable( activity.getResources().getDrawable( R.drawable.tw_explain_4 ) );
			back5.setBackgroundDrawable( activity.getResources().getDrawable( R.drawable.tw_explain_5 ) );
			
		}
		if( language.equals( "en" ) ) {


			back1.setBackgroundDrawable( activity.getResources().getDrawable( R.drawable.tw_explain_1 ) );
			back2.setBackgroundDrawable( activity.getResources().getDrawable( R.drawable.tw_explain_2 ) );
			back3.setBackgroundDrawable( activity.getResources().getDrawable( R.drawable.tw_explain_3 ) );
			back4.setBackgroundDrawable( activity.getResources().getDrawable( R.drawable.tw_explain_4 ) );
			back5.setBackgroundDrawable( activity.getResources().getDrawable( R.drawable.tw_explain_5 ) );
		

		}
		if( language.equals( "de" ) ) {


			back1.setBackgroundDrawable( activity.getResources().getDrawable( R.drawable.tw_explain_1 ) );
			back2.setBackgroundDrawable( activity.getResources().getDrawable( R.drawable.tw_explain_2 ) );
			back3.setBackgroundDrawable( activity.getResources().getDrawable( R.drawable.tw_explain_3 ) );
			back4.setBackgroundDrawable( activity.getResources().getDrawable( R.drawable.tw_explain_4 ) );
			back5.setBackgroundDrawable( activity.getResources().getDrawable( R.drawable.tw_explain_5 ) );

		}
		if( language.equals( "ru" ) ) {


			back1.setBackgroundDrawable( activity.getResources().getDrawable( R.drawable.tw_explain_1 ) );
			back2.setBackgroundDrawable( activity.getResources().getDrawable( R.drawable.tw_explain_2 ) );
			back3.setBackgroundDrawable( activity.getResources().getDrawable( R.drawable.tw_explain_3 ) );
			back4.setBackgroundDrawable( activity.getResources().getDrawable( R.drawable.tw_explain_4 ) );
			back5.setBackgroundDrawable( activity.getResources().getDrawable( R.drawable.tw_explain_5 ) );

		}

	}

}

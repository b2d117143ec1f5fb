/*
 * Shows a star-rating dialog whose one action button changes with the chosen rating. A rating
 * above 4 opens the app's store page, a lower non-zero rating opens an email chooser for feedback,
 * and zero only shows a hint toast. The bar's listener writes the rating to ratingSelect and
 * relabels the button, and the click handler reads that field later. Leaving through the store,
 * the feedback path or the close icon records the current time in a static field of HomeFragment
 * and in shared preferences.
 */
package com.minelix.two.factor.generate.secure.code.classUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.adsDataClass.AdsMbConst;
import com.minelix.two.factor.generate.secure.code.commonClass.SharePrefUtil;
import com.minelix.two.factor.generate.secure.code.subFragment.HomeFragment;

public class RatingDialog extends Dialog
{
	/**
	 * Starts at 0, so pressing the button before any star is chosen only shows the toast.
	 */
	float ratingSelect = 0;

	public RatingDialog(@NonNull final Activity activity) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rate_star_dialog);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Back presses and outside taps do not dismiss, so the dialog closes only through the
		// action button or the close icon, and both of those record the time.
		this.setCancelable(false);
		RatingBar bar = findViewById(R.id.bt_ratingBar);


		final TextView bt_ratingSend =  findViewById(R.id.bt_ratingSend);
		ImageView imgClose =  findViewById(R.id.img_close);


         LinearLayout ratingSendBtn=findViewById(R.id.bt_ratingSend_btn);
         ratingSendBtn.setOnClickListener(view -> {
             // Uses the same thresholds as the rating listener, so the label the user saw predicts
             // the branch: 5 goes to the store and 3 goes to feedback.
             if (ratingSelect > 4) {
                 open_play_store_for_rating(activity);
                 dismiss();
                 // update date
                 HomeFragment.date_firstLaunch_rate = System.currentTimeMillis();
                 // Sets the static field and the stored preference to the same value, so the
                 // in-memory copy and the persisted copy stay equal.
                 SharePrefUtil.getInstance().putLong(AdsMbConst.DATE_FIRST_LAUNCH_RATE, HomeFragment.date_firstLaunch_rate);
             }
             else if (ratingSelect > 0) {
                 send_email_feedback(activity);
                 dismiss();
                 // update date
                 HomeFragment.date_firstLaunch_rate = System.currentTimeMillis();
                 SharePrefUtil.getInstance().putLong(AdsMbConst.DATE_FIRST_LAUNCH_RATE, HomeFragment.date_firstLaunch_rate);
             }
             else
             {
                Toast.makeText(activity, R.string.select_5_star_rating,Toast.LENGTH_SHORT).show();
             }
         });



         
			bt_ratingSend.setText("Rate Us");
			imgClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();

					// update date
                    HomeFragment.date_firstLaunch_rate = System.currentTimeMillis();
                    SharePrefUtil.getInstance().putLong(AdsMbConst.DATE_FIRST_LAUNCH_RATE, HomeFragment.date_firstLaunch_rate);
				}
			});

		bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				try {
					if (rating > 4)
					{
						ratingSelect = rating;
						bt_ratingSend.setText("Rate us on Google Play");
					}
					else if (rating > 0){
						ratingSelect = rating;
						bt_ratingSend.setText("Give Us Feedback");
					}
					else if (rating == 0)
					{
						// Clearing the bar back to zero resets ratingSelect, so a later press
						// falls to the toast branch again.
						ratingSelect  = rating;
						bt_ratingSend.setText("Rate Us");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void open_play_store_for_rating(Activity activity)
	{
		try {
			final String appPackageName = activity.getPackageName();
			// The market: URI targets an installed store app, and the catch below opens the web
			// page for the same package id when no app handles it.
			Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
			try {
				activity.startActivity(rateIntent);
			} catch (ActivityNotFoundException exception) {
				// no store app installed, fall back to the web page
				activity.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));

			}
		} catch (Exception e) {
			// Any failure, including a fallback that finds no browser, is only logged, so the
			// caller still dismisses the dialog afterwards.
			e.printStackTrace();
		}
	}
	private void send_email_feedback(Activity activity){
		try {
			String subject = String.format(activity.getResources().getString(R.string.subject_email),activity.getResources().getString(R.string.app_name));


			Intent mailtoIntent = new Intent(Intent.ACTION_SENDTO);
			mailtoIntent.setData(Uri.parse("mailto:"));

			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			// The mailto: selector picks which apps may handle the send, while the ACTION_SEND
			// intent still carries the recipient and subject extras.
			emailIntent.setSelector( mailtoIntent );


			activity.startActivity(Intent.createChooser(emailIntent,activity.getResources().getString(R.string.send_mail)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

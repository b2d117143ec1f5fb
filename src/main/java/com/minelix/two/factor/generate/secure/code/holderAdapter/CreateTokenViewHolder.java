/*
 * Binds one stored token to a list row and keeps that row refreshing while it is on screen.
 * showBindData fills the code, icon, issuer and label views and chooses the TOTP or HOTP controls.
 * It wires taps to the CreateTokenOptionEvent listener: refresh asks for the next HOTP code, the
 * more button opens a popup handled by performPopupDialog, and three areas copy the code. It then
 * starts a tokenTicker, a Handler that calls updateProgress every 100 ms to redraw the code, ring
 * and seconds from the bound token field. The ticker holds the holder and its view weakly and
 * stops reposting once either has been collected.
 */
package com.minelix.two.factor.generate.secure.code.holderAdapter;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.minelix.two.factor.generate.secure.code.CircleProgressbar.CircleProgressBar;
import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.classUtils.ShowMenuPopupView;
import com.minelix.two.factor.generate.secure.code.classUtils.TokenClass;
import com.minelix.two.factor.generate.secure.code.clickListener.CreateTokenOptionEvent;
import com.minelix.two.factor.generate.secure.code.clickListener.MainTokenEnumType;
import com.minelix.two.factor.generate.secure.code.clickListener.TokenOptionEvent;
import com.minelix.two.factor.generate.secure.code.mainScreen.AddManualTokenScreen;
import com.minelix.two.factor.generate.secure.code.subFragment.HomeFragment;
import com.google.android.material.navigation.NavigationView;

import java.lang.ref.WeakReference;
import java.util.TreeSet;

public class CreateTokenViewHolder extends RecyclerView.ViewHolder {

    
    /**
     * Root of the row; its alpha marks a hidden token and updateProgress may enable it.
     */
    ViewGroup viewGroup;
    TextView tvTokenCode;
    
    CircleProgressBar circularProgress;
    TextView tvLabel;
    TextView tvName;
    ImageView ibRefreshToken;
    ImageView ivCopyToken;
    ImageView ivMoreToken;
    ImageView ivIcon;
    TextView tvTime;
    LinearLayout llToken;
    TextView tvIssue;
    TextView tvIssuerExt;
    RelativeLayout RelProgress;
    LinearLayout llItem;
    /**
     * Token from the latest bind; updateProgress reads it on every tick, so it must be set before
     * the ticker starts.
     */
    TokenClass token;


    public CreateTokenViewHolder(View itemView) {
        super(itemView);
        viewGroup = (ViewGroup) itemView;
        tvTokenCode = itemView.findViewById(R.id.tvTokenCode);
        circularProgress = itemView.findViewById(R.id.circularProgress);
        // The ring's maximum is 1000, so getProgress() values are read against that scale, as is
        // the 950 bound in updateProgress.
        circularProgress.setMax(1000);
        tvLabel = itemView.findViewById(R.id.tvLabel);
        tvName = itemView.findViewById(R.id.tvName);
        ibRefreshToken = itemView.findViewById(R.id.ibRefreshToken);
        ivCopyToken = itemView.findViewById(R.id.ivCopyToken);
        ivMoreToken = itemView.findViewById(R.id.ivMoreToken);
        ivIcon = itemView.findViewById(R.id.ivIcon);
        tvTime = itemView.findViewById(R.id.tv_timeSec);
        llToken = itemView.findViewById(R.id.llToken);
        tvIssue = itemView.findViewById(R.id.tvIssue);
        tvIssuerExt = itemView.findViewById(R.id.tvIssuerExt);
        RelProgress = itemView.findViewById(R.id.RelProgress);
        llItem = itemView.findViewById(R.id.llItem);

    }

    /**
     * Called for each bind, so every view whose state differs by token type is set in both
     * branches to undo what a recycled row showed before. The same TokenClass object is captured
     * by all listeners below.
     */
    @SuppressLint("SetTextI18n")
    public void showBindData(final Context context, final TokenClass mTokenClassGenerateClass, final CreateTokenOptionEvent mTokenCreateActionListener, final TreeSet<Long> treeSetNoAppIconCatch, final TokenOptionEvent tokenEvent) {
        // Taken from the more button so the popup can cast it to Activity; the cast throws if this
        // view's context is not an Activity.
        final Context moreContext = ivMoreToken.getContext();
        token = mTokenClassGenerateClass;

        // A hidden token is drawn at half opacity once, then its flag is cleared and saved, so the
        // next bind shows it fully opaque.
        if (mTokenClassGenerateClass.isHidden()) {
            viewGroup.setAlpha(0.5F);

            mTokenClassGenerateClass.setHidden(false);
            tokenEvent.saveToken(mTokenClassGenerateClass);
        } else {
            viewGroup.setAlpha(1.0F);
        }

        if (token.getCode() != null) {
            tvTokenCode.setText(mTokenClassGenerateClass.getCode());
        } else {
            // A null code shows a blank instead of the code a recycled row last displayed.
            tvTokenCode.setText(" ");
        }
        // getIdentifier looks up a drawable by the name from getStrIcon and returns 0 when no
        // drawable has that name.
        final int drawable = viewGroup.getContext().getResources().getIdentifier(token.getStrIcon(), "drawable", viewGroup.getContext().getPackageName());
        ivIcon.setImageResource(drawable);
        if (mTokenClassGenerateClass.getType() == MainTokenEnumType.TOTP) {
            // The period is shown until the first tick replaces it with the seconds remaining.
            tvTime.setText(token.mPeriod + "");
        } else if (mTokenClassGenerateClass.getType() == MainTokenEnumType.HOTP) {
            tvTime.setVisibility(View.GONE);
        }
        // mIssuerInt, when set, takes precedence over getIssuer() in tvIssue.
        if (token.mIssuerInt != null) {
            tvIssue.setText(mTokenClassGenerateClass.mIssuerInt);
        } else {
            tvIssue.setText(mTokenClassGenerateClass.getIssuer());
        }

        if (!TextUtils.isEmpty(mTokenClassGenerateClass.getLabel())) {
            tvLabel.setText(" - " + mTokenClassGenerateClass.getLabel());
        } else {
            tvLabel.setText("");
        }

        circularProgress.setProgress(mTokenClassGenerateClass.getProgress());


        // The prefix falls back to the label when the issuer is empty: issuer "" and label "bob"
        // give "bob:". tvLabel is hidden in both branches.
        if (TextUtils.isEmpty(mTokenClassGenerateClass.getIssuer())) {

            tvIssuerExt.setText(mTokenClassGenerateClass.getLabel() + ":");
            tvLabel.setVisibility(View.GONE);
        } else {
            tvIssuerExt.setText(mTokenClassGenerateClass.getIssuer() + ":");
            tvLabel.setVisibility(View.GONE);
        }
        tvName.setText(mTokenClassGenerateClass.mLabel);


        // Only HOTP rows get a refresh action; clearing the listener for TOTP stops a recycled row
        // keeping an old one.
        if (mTokenClassGenerateClass.getType() == MainTokenEnumType.HOTP) {
            ibRefreshToken.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The listener increments and saves the counter first, so showNewHOTP then
                    // displays the code for the new count.
                    mTokenCreateActionListener.onNewOTPRequested(mTokenClassGenerateClass);
                    showNewHOTP(mTokenClassGenerateClass);
                    // Spins the refresh icon from 360 to 0 degrees over 500 ms.
                    ObjectAnimator.ofFloat(v, "rotation", 360.0f, 0.0f).setDuration(500).start();


                }
            });

        } else {
            ibRefreshToken.setOnClickListener(null);

        }

        ivMoreToken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShowMenuPopupView((Activity) moreContext, R.layout.view_popup_menu, new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull final MenuItem item) {
                        return performPopupDialog(context, mTokenCreateActionListener, mTokenClassGenerateClass, item);
                    }
                }).showPopUpDg(ivMoreToken);
            }
        });

        ivCopyToken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not bind time, so it follows moves in the
                // list; llItem and llToken below do the same.
                mTokenCreateActionListener.copyToClipboard(mTokenClassGenerateClass, getAdapterPosition());
            }
        });
        llItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTokenCreateActionListener.copyToClipboard(mTokenClassGenerateClass, getAdapterPosition());
            }
        });
        llToken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTokenCreateActionListener.copyToClipboard(mTokenClassGenerateClass, getAdapterPosition());
            }
        });


        // TOTP rows show the ring and hide refresh; HOTP rows do the reverse.
        if (mTokenClassGenerateClass.getType() == MainTokenEnumType.TOTP) {

            ibRefreshToken.setVisibility(View.GONE);
            circularProgress.setVisibility(View.VISIBLE);
            RelProgress.setVisibility(View.VISIBLE);


        } else {
            ibRefreshToken.setVisibility(View.VISIBLE);
            circularProgress.setVisibility(View.GONE);
            RelProgress.setVisibility(View.GONE);
        }

        // Each bind starts a new ticker; stop() clears only that ticker's own pending messages.
        new tokenTicker(this, viewGroup).go();


    }

    /*popupmenu_event*/
    @SuppressLint("NonConstantResourceId")
    public boolean performPopupDialog(Context context, CreateTokenOptionEvent mTokenCreateActionListener, TokenClass mTokenClassGenerateClass, MenuItem item) {
        // Returns true only for delete; share and edit fall through to false. Delete also resets
        // HomeFragment.isSearch after asking for confirmation.
        if (item.getItemId() == R.id.token_delete) {
            mTokenCreateActionListener.confirmDelete(viewGroup.getContext(), mTokenClassGenerateClass, getAdapterPosition());
            HomeFragment.isSearch = false;

            return true;
        } else if (item.getItemId() == R.id.token_qr_code) {

            mTokenCreateActionListener.share(viewGroup.getContext(), mTokenClassGenerateClass, getAdapterPosition());
        } else if (item.getItemId() == R.id.token_edit) {
            Intent intent = new Intent(context, AddManualTokenScreen.class);
            // The cast throws a ClassCastException unless TokenClass implements Parcelable.
            intent.putExtra("EditToken", (Parcelable) mTokenClassGenerateClass);
            context.startActivity(intent);
        }

        return false;
    }

    public void showNewHOTP(@NonNull final TokenClass tc) {
        tvTokenCode.setText(tc.getCode());
    }

    /**
     * Runs on every tick; it redraws from the token field, so it shows whichever token was bound
     * last.
     */
    public void updateProgress() {
        if (token != null) {
            tvTokenCode.setText(token.getCode());

            int progress = token.getProgress();
            circularProgress.setProgress(progress);
            if (token.getType() == MainTokenEnumType.TOTP) {
                try {
                    // Seconds left in the current window: 17 s into a 30 s interval gives (30 -
                    // 17) * 1000 = 13000 ms, shown as 13. The catch swallows any failure and
                    // leaves the previous text and colours.
                    long timeRemaining = (token.getIntervalSec() - (System.currentTimeMillis() / 1000) % token.getIntervalSec()) * 1000;
                    final int timeRemainingSec = (int) (timeRemaining / 1000);
                    tvTime.setText(timeRemainingSec + "");

                    // The last 10 seconds turn the ring red; otherwise it is blue.
                    if (timeRemainingSec <= 10) {
                        circularProgress.setProgressEndColor(Color.parseColor("#FF0000"));
                        circularProgress.setProgressStartColor(Color.parseColor("#FF0000"));
                    } else {
                        circularProgress.setProgressEndColor(Color.parseColor("#466CFB"));
                        circularProgress.setProgressStartColor(Color.parseColor("#466CFB"));
                    }
                } catch (Exception ignored) {
                }

                tvTime.setVisibility(View.VISIBLE);

            } else if (token.getType() == MainTokenEnumType.HOTP) {
                tvTime.setVisibility(View.GONE);
            }
            // Enables the row only for progress 1 to 949; nothing here disables it.
            if (progress > 0 && progress < 950) {
                viewGroup.setEnabled(true);
            }
            if (token.getType() == MainTokenEnumType.HOTP) {
                ibRefreshToken.setVisibility(View.VISIBLE);
                circularProgress.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Holds the view holder and its view weakly. The loop stops once they have been collected.
     */
    private static class tokenTicker extends Handler {


        /**
         * Weak references keep queued messages from holding the holder and view in memory.
         */
        private final WeakReference<CreateTokenViewHolder> createTokenViewHolder;
        private final WeakReference<View> weakReference;

        /**
         * The no-argument Handler constructor binds to the creating thread's Looper, so ticks run
         * on the thread that called showBindData.
         */
        public tokenTicker(CreateTokenViewHolder createTokenViewHolder, View view) {
            weakReference = new WeakReference<>(view);
            this.createTokenViewHolder = new WeakReference<>(createTokenViewHolder);
        }

        @Override
        public void handleMessage(@NonNull final Message msg) {
            CreateTokenViewHolder holder = createTokenViewHolder.get();
            // Reschedules only while both the view and holder exist; otherwise the loop ends.
            if (weakReference.get() != null && holder != null) {
                holder.updateProgress();
                go();
            }
        }

        public void go() {
            // Clearing first keeps at most one pending tick for this handler.
            stop();
            sendEmptyMessageDelayed(0, 100); // 0.1 sec update
        }

        public void stop() {
            removeMessages(0);
        }
    }
}

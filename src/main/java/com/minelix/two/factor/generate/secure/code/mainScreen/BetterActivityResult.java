package com.minelix.two.factor.generate.secure.code.mainScreen;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCaller;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;

/**
 * Activity Result API launcher whose callback is given at launch time instead of at registration.
 * It must be created while its caller is being constructed (a field initializer), as the API
 * requires. Only the callback of the latest launch receives the result.
 */
public class BetterActivityResult<Input, Result> {

    private final ActivityResultLauncher<Input> launcher;
    private OnActivityResult<Result> onActivityResult;

    private BetterActivityResult(ActivityResultCaller caller, ActivityResultContract<Input, Result> contract) {
        launcher = caller.registerForActivityResult(contract, this::callOnActivityResult);
    }

    /**
     * Registers a plain "start activity for result" launcher on a fragment or activity.
     */
    public static BetterActivityResult<Intent, ActivityResult> registerActivityForResult(ActivityResultCaller caller) {
        return new BetterActivityResult<>(caller, new ActivityResultContracts.StartActivityForResult());
    }

    public void launch(Input input, OnActivityResult<Result> onActivityResult) {
        this.onActivityResult = onActivityResult;
        launcher.launch(input);
    }

    private void callOnActivityResult(Result result) {
        if (onActivityResult != null) {
            onActivityResult.onActivityResult(result);
        }
    }

    public interface OnActivityResult<O> {
        void onActivityResult(O result);
    }
}

package com.fensabex.railways.whereismytrain;

import android.content.Intent;

/**
 * Coach locator input: the platform enquiry's train picker, opening CoachLocatorDetails with
 * "coach_no" (number) and "coach_name" ("Name - Number").
 */
public class CoachLocator extends PlatformEnquiry {

    @Override
    int title() {
        return R.string.coach_locator1;
    }

    @Override
    Intent target(String name, String number) {
        Intent intent = new Intent(this, CoachLocatorDetails.class);
        intent.putExtra("coach_no", number);
        intent.putExtra("coach_name", name + " - " + number);
        return intent;
    }
}

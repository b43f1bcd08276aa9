package com.fensabex.railways.whereismytrain;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.fensabex.railways.whereismytrain.Fragments.FragmentLive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void splashOpensHomeWithItsTiles() {
        MainActivity main = AppFlow.start();
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        assertTrue(home instanceof FragmentLive);
        List<String> texts = AppFlow.texts(home.getView());
        assertTrue(texts.toString(), texts.contains("Live Status") && texts.contains("PNR Status"));
    }
}

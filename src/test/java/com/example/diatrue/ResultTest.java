package com.example.diatrue;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.example.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResultTest {
    @Test
    public void opensWithoutItem() {
        AppHost.prepare();
        Activity front = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), MainResult.class));
        assertTrue(front instanceof MainResult);
    }
}

package cn.talrolor.lib.webview.component.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewIntentParameterTest {

    @Test
    public void readsTheUrlArgumentOfTheFragment() {
        Fragment fragment = new Fragment();
        Bundle arguments = new Bundle();
        arguments.putString("url", "http://127.0.0.1:8080/xianuiview/#/home?id=7");
        fragment.setArguments(arguments);

        WebViewIntentParameter parameter = new WebViewIntentParameter(fragment);

        assertEquals("http://127.0.0.1:8080/xianuiview/#/home?id=7", parameter.getUrl());
        assertEquals("127.0.0.1", parameter.getUri().getHost());
        assertEquals(8080, parameter.getUri().getPort());

        WebViewIntentParameter empty = new WebViewIntentParameter(new Fragment());
        assertNull(empty.getUrl());
        assertNull(empty.getUri());
    }
}

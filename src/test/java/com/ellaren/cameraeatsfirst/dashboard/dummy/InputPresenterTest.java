package com.ellaren.cameraeatsfirst.dashboard.dummy;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ellaren.cameraeatsfirst.dashboard.dummy.model.TextInputValidator;
import com.ellaren.cameraeatsfirst.dashboard.dummy.presenter.InputPresenter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InputPresenterTest {

    @Test
    public void emptyInputFailsAndTextPasses() {
        List<String> shown = new ArrayList<>();
        InputPresenter presenter = new InputPresenter(shown::add, new TextInputValidator());
        presenter.validate("");
        presenter.validate(null);
        presenter.validate("pasta");
        presenter.validate(" ");
        assertEquals(List.of("failed", "failed", "success", "success"), shown);
    }
}

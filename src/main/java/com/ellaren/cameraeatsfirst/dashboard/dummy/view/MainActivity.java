/*
 * Screen with a text field, a message area and a button. Each button click sends the field's text
 * through an InputPresenter backed by a TextInputValidator, and the result word comes back through
 * showMessage into the message view. The views must be bound in onCreate before any click can
 * reach onClick, and the presenter drops its view reference in onDestroy.
 */
package com.ellaren.cameraeatsfirst.dashboard.dummy.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.dashboard.dummy.model.TextInputValidator;
import com.ellaren.cameraeatsfirst.dashboard.dummy.presenter.InputPresenter;

public class MainActivity extends AppCompatActivity implements View.OnClickListener,ResultView {

    private EditText inputField;
    private TextView messageView;
    private InputPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        inputField = findViewById(R.id.editText);
        messageView = findViewById(R.id.message);
        findViewById(R.id.mainButton).setOnClickListener(this);
        // Built after the views are bound, so any callback from the presenter finds messageView
        // already set.
        presenter=new InputPresenter(this,new TextInputValidator());
    }

    @Override
    public void showMessage(String message) {
        messageView.setText(message);
    }

    @Override
    protected void onDestroy() {
        // Detaching before super.onDestroy stops the presenter from holding the destroyed
        // activity.
        presenter.detachView();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // An empty field gives "", which the validator rejects, so the message becomes "failed".
        presenter.validate(inputField.getText().toString());
    }
}

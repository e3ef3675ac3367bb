// Stand-in for FancyButtons' FancyButton (com.github.medyo:fancybuttons), which isn't served here:
// a button showing its text in its text colour on a rounded background of its background colour,
// with a border of the set width and colour.
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FancyButton extends LinearLayout {

    private final TextView textView;
    private final GradientDrawable background = new GradientDrawable();
    private int borderWidth;
    private int borderColor = Color.TRANSPARENT;

    /**
     * The custom fb_ attributes in attrs are ignored, so text, colours, border and radius come
     * only from the setters, whereas the real button also reads them from XML.
     */
    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
        textView = new TextView(context);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        background.setColor(Color.WHITE);
        setBackground(background);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    @Override
    public void setBackgroundColor(int color) {
        background.setColor(color);
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        background.setStroke(borderWidth, borderColor);
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        background.setStroke(borderWidth, borderColor);
    }

    public void setRadius(int radius) {
        background.setCornerRadius(radius);
    }
}

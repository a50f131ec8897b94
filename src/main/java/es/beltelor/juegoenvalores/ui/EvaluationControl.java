/*
 * A four-choice rating row whose layout comes from the evaluation_control resource. Each button's
 * click handler calls setSelectedIndex with a fixed position from 0 to 3. That method stores the
 * choice and marks it by opacity: the chosen button is fully opaque and the rest are faded.
 * Callers read the answer back with getSelectedIndex.
 */
package es.beltelor.juegoenvalores.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import es.beltelor.juegoenvalores.R;

import java.util.ArrayList;

public class EvaluationControl extends LinearLayout {

    /**
     * -1 means no choice yet, and it stays so until a button is clicked or setSelectedIndex is
     * called.
     */
    private int selectedIndex = -1;
    ImageButton neverButton;
    ImageButton almostNeverButton;
    ImageButton almostAlwaysButton;
    ImageButton alwaysButton;

    /**
     * List order is the index order (never 0, almost never 1, almost always 2, always 3), so
     * setSelectedIndex can match index to list position.
     */
    ArrayList<ImageButton> buttonArray = new ArrayList<ImageButton>();

    public EvaluationControl(Context context) {
        super(context);
        init(null, 0);
    }

    public EvaluationControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public EvaluationControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Every constructor ends here, so the children and listeners exist no matter how the view is
     * built.
     */
    private void init(AttributeSet attrs, int defStyle) {

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this makes the buttons direct children, so the findViewById calls below can
        // find them; they must run after this line.
        inflater.inflate(R.layout.evaluation_control, this, true);

        neverButton = findViewById(R.id.never_button);
        neverButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelectedIndex(0);
            }
        });
        buttonArray.add(neverButton);

        almostNeverButton = findViewById(R.id.almost_never_button);
        almostNeverButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelectedIndex(1);
            }
        });
        buttonArray.add(almostNeverButton);

        almostAlwaysButton = findViewById(R.id.almost_always_button);
        almostAlwaysButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelectedIndex(2);
            }
        });
        buttonArray.add(almostAlwaysButton);

        alwaysButton = findViewById(R.id.always_button);
        alwaysButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelectedIndex(3);
            }
        });
        buttonArray.add(alwaysButton);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Any index outside 0..3, such as -1, matches no button and leaves all four faded. For
     * example, index 2 sets the third button to alpha 1 and the other three to 0.25.
     */
    public void setSelectedIndex(int index) {

        selectedIndex = index;

        for (int i = 0; i < buttonArray.size(); i++) {
            if (i == index) {
                buttonArray.get(i).setAlpha(1f);
            } else {
                buttonArray.get(i).setAlpha(0.25f);
            }
        }

        // Update the UI
        invalidate();
        requestLayout();
    }
}

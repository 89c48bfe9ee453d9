/*
 * Edits the text colour, text alpha, shadow colour, shadow offset and shadow blur of a sample
 * TextView with five seek bars. The starting values come from the arguments bundle. Every change
 * the user drags is pushed straight to the target fragment's ShadowListener and mirrored on the
 * sample; there is no confirm step. The two colour bars map progress 0 to 1791 onto seven colour
 * ramps of 256 steps and are painted with a gradient built once the bar's width is known.
 * positionWindow anchors the dialog 60 dp above the bottom-left corner, and onStart sizes it to
 * the activity's content view.
 */
package com.elrador.dialogs;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sade.frasesamor2.R;
import com.elrador.utils.MediaUtils;

public class ShadowDialog extends DialogFragment {

    private ShadowListener listener;
    /**
     * The offset bar maps progress 0 to 100 onto 0 to 6. For example, progress 50 gives 3.0.
     */
    private float minOffset = 0;
    private float maxOffset = 6;
    private int offsetSteps = 100;

    /**
     * The alpha bar maps progress 0 to 100 onto 0 to 250, with a floor of 10. Full progress
     * therefore gives 250, not 255.
     */
    private float minAlpha = 10;
    private float maxAlpha = 250;
    private int alphaSteps = 100;

    /**
     * The blur bar maps progress 0 to 100 onto 0 to 7.5. For example, progress 40 gives 3.0.
     */
    private float minBlur = 0;
    private float maxBlur = 7.5f;
    private int blurSteps = 100;

    /**
     * These defaults are replaced in onCreateView from the arguments bundle.
     */
    private int textColor = Color.RED;
    private int textAlpha = 255;
    private int shadowColor = Color.BLACK;
    private float shadowHeight = 0;
    private float shadowBlur = 0;
    String text;
    /**
     * Set by the pre-draw listener once the colour bar has been measured. Until then gradient is
     * null.
     */
    private int gradientWidth;
    LinearGradient gradient;
    ShapeDrawable gradientDrawable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Same rule as the other target-fragment dialogs: a non-implementing target throws
            // here, and a missing target leaves the listener null.
            listener = (ShadowListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling fragment must implement DialogClickListener interface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Must run before the dialog's content is set, which happens after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.dialog_menu_sombra, null, false);
        // Arguments are required, because each read below is made on this bundle. Missing keys
        // fall back to red text, alpha 255, a black shadow, zero offset and zero blur.
        Bundle bundle = getArguments();
        textColor = bundle.getInt("color", Color.RED);
        textAlpha = bundle.getInt("alpha", 255);

        shadowColor = bundle.getInt("sombra", Color.BLACK);
        shadowHeight = bundle.getFloat("altura_sombra", 0);
        shadowBlur = bundle.getFloat("dispersion_sombra", 0);
        text = bundle.getString("texto");
        // Optional asset path. When absent, the sample keeps its default typeface.
        String fontPath = bundle.getString("fuente");


        final TextView muestra = rootView.findViewById(R.id.muestra2);
        if (fontPath != null) {
            Typeface font = Typeface.createFromAsset(getActivity().getAssets(), fontPath);
            muestra.setTypeface(font);
        }
        // Converts alpha from 0–255 to the view's 0–1 range. For example, 128 gives about 0.50.
        muestra.setAlpha(1.0f * textAlpha / 255.0f);
        muestra.setTextColor(textColor);
        muestra.setText(text);
        // The same offset is used for both dx and dy, so the shadow always falls diagonally toward
        // the lower right.
        muestra.setShadowLayer(shadowBlur, shadowHeight, shadowHeight, shadowColor);

        // SECCION BARRAS
        final SeekBar barra_color = rootView.findViewById(R.id.seekbar_font);
        final SeekBar barra_color_sombra = rootView.findViewById(R.id.seekBar_Colorsombra);
        final SeekBar barra_profundidad = rootView.findViewById(R.id.seekBar_SombraProfundidad);
        final SeekBar barra_difuminado = rootView.findViewById(R.id.seekBar_sombraDifuminado);
        final SeekBar barra_transparencia = rootView.findViewById(R.id.seekBar_Transparencia);
        // Runs before every draw of the bar and is never removed, so the gradient is rebuilt from
        // the current measured width each time. Returning true lets the draw go ahead.
        barra_color.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                gradientWidth = barra_color.getMeasuredWidth();
                // The eight colour stops are spread evenly, because positions is null. The ramp
                // runs from 50 px inside each end of the bar, and CLAMP fills the margins with the
                // end colours.
                gradient =
                        new LinearGradient(50, 0, gradientWidth - 50, 0,
                                new int[]{
                                        0xFF000000,
                                        0xFF0000FF,
                                        0xFF00FF00,
                                        0xFF00FFFF,
                                        0xFFFF0000,
                                        0xFFFF00FF,
                                        0xFFFFFF00,
                                        0xFFFFFFFF},
                                null, Shader.TileMode.CLAMP);
                gradientDrawable = new ShapeDrawable(new RectShape());
                gradientDrawable.getPaint().setShader(gradient);
                barra_color.setProgressDrawable(gradientDrawable);
                barra_color_sombra.setProgressDrawable(gradientDrawable);
                return true;
            }
        });
        // On the first build gradient is still null, so this drawable has no shader until the
        // pre-draw listener installs the shared gradient drawable.
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
        shapeDrawable.getPaint().setShader(gradient);
        barra_color.setProgressDrawable(shapeDrawable);


        // Drops the alpha byte and formats the colour as six hex digits, so each channel can be
        // parsed in pairs.
        String textRgb = String.format("#%06X", (0xFFFFFF & textColor));
        textRgb = textRgb.substring(1);
        long red_int = Long.parseLong(textRgb.substring(0, 2), 16);
        long green_int = Long.parseLong(textRgb.substring(2, 4), 16);
        long blue_int = Long.parseLong(textRgb.substring(4, 6), 16);

        // The bar position is the weighted sum red×4 + green×2 + blue. For example, pure red gives
        // 255×4 = 1020.
        int progreso = (int) (red_int * 4 + green_int * 2 + blue_int);
        barra_color.setMax(0);
        // 256×7−1 = 1791, which gives seven bands of 256 steps each.
        barra_color.setMax(256 * 7 - 1);
        barra_color.setProgress(progreso);

        barra_color.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                int red = 0, green = 0, blue = 0;
                // Only drags by the user are handled, so the setProgress calls during setup do not
                // fire the listener or change the colour.
                if (fromUser) {
                    // Each 256-step band is one colour ramp. For example, progress 300 is in the
                    // second band: green = 300 % 256 = 44 and blue = 255 - 44 = 211.
                    if (progress < 256) {
                        red = 0;
                        green = 0;
                        blue = progress;
                    } else if (progress < 256 * 2) {
                        red = 0;
                        green = (progress % 256);
                        blue = 255 - (progress % 256);
                    } else if (progress < 256 * 3) {
                        red = 0;
                        green = 255;
                        blue = (progress % 256);
                    } else if (progress < 256 * 4) {
                        red = (progress % 256);
                        green = 255 - (progress % 256);
                        blue = 255 - (progress % 256);
                    } else if (progress < 256 * 5) {
                        red = 255;
                        green = 0;
                        blue = (progress % 256);
                    } else if (progress < 256 * 6) {
                        red = 255;
                        green = (progress % 256);
                        blue = 255 - (progress % 256);
                    } else if (progress < 256 * 7) {
                        red = 255;
                        green = 255;
                        blue = (progress % 256);
                    }
                    // The colour is always sent fully opaque. Transparency comes only from the
                    // alpha bar. The listener is told before the local field and the sample are
                    // updated.
                    listener.onTextColorChanged(Color.argb(255, red, green, blue));
                    textColor = Color.argb(255, red, green, blue);
                    muestra.setTextColor(textColor);
                }
            }
        });

        shapeDrawable.getPaint().setShader(gradient);
        barra_color_sombra.setProgressDrawable(shapeDrawable);

        // The same weighting as the text colour, but the '#' is kept, so the channel substrings
        // start at index 1. A black shadow gives progress 0.
        String shadowRgb = String.format("#%06X", (0xFFFFFF & shadowColor));

        red_int = Long.parseLong(shadowRgb.substring(1, 3), 16);
        green_int = Long.parseLong(shadowRgb.substring(3, 5), 16);
        blue_int = Long.parseLong(shadowRgb.substring(5, 7), 16);
        progreso = (int) (red_int * 4 + green_int * 2 + blue_int);
        barra_color_sombra.setMax(0);
        barra_color_sombra.setMax(256 * 7 - 1);
        barra_color_sombra.setProgress(progreso);

        barra_color_sombra.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                int red = 0, green = 0, blue = 0;
                if (fromUser) {
                    // For example, progress 1000 falls in the fourth band (768–1023): red = 1000 %
                    // 256 = 232, and green and blue = 255 − 232 = 23.
                    if (progress < 256) {
                        red = 0;
                        green = 0;
                        blue = progress;
                    } else if (progress < 256 * 2) {
                        red = 0;
                        green = (progress % 256);
                        blue = 255 - (progress % 256);
                    } else if (progress < 256 * 3) {
                        red = 0;
                        green = 255;
                        blue = (progress % 256);
                    } else if (progress < 256 * 4) {
                        red = (progress % 256);
                        green = 255 - (progress % 256);
                        blue = 255 - (progress % 256);
                    } else if (progress < 256 * 5) {
                        red = 255;
                        green = 0;
                        blue = (progress % 256);
                    } else if (progress < 256 * 6) {
                        red = 255;
                        green = (progress % 256);
                        blue = 255 - (progress % 256);
                    } else if (progress < 256 * 7) {
                        red = 255;
                        green = 255;
                        blue = (progress % 256);
                    }
                    listener.onShadowColorChanged(Color.argb(255, red, green, blue));
                    shadowColor = Color.argb(255, red, green, blue);
                    // The sample is redrawn with the current blur and offset, so only the shadow
                    // colour changes.
                    muestra.setShadowLayer(shadowBlur, shadowHeight, shadowHeight, shadowColor);
                }
            }
        });


        shapeDrawable.getPaint().setShader(gradient);
        barra_profundidad.setMax(0);
        barra_profundidad.setMax(offsetSteps);
        // This inverts the offset mapping. The inner cast truncates before dividing: 3.0 gives 300
        // / 6 = 50, and 2.99 gives 299 / 6 ≈ 49.8, which becomes 49.
        barra_profundidad.setProgress((int) (((int) (shadowHeight * offsetSteps)) / maxOffset));

        barra_profundidad.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                if (fromUser) {
                    // For example, progress 25 gives 25 × 6 / 100 = 1.5.
                    float profundidad = (progress * maxOffset) / offsetSteps;
                    if (profundidad < minOffset) {
                        profundidad = minOffset;
                    }
                    listener.onShadowHeightChanged(profundidad);
                    shadowHeight = profundidad;
                    // The one offset value drives both shadow axes on the sample.
                    muestra.setShadowLayer(shadowBlur, shadowHeight, shadowHeight, shadowColor);
                }
            }
        });

        shapeDrawable.getPaint().setShader(gradient);
        barra_difuminado.setMax(0);
        barra_difuminado.setMax(blurSteps);
        // This inverts the blur mapping the same way. For example, 3.0 gives 300 / 7.5 = 40.
        barra_difuminado.setProgress((int) (((int) (shadowBlur * blurSteps)) / maxBlur));
        barra_difuminado.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                if (fromUser) {
                    // For example, progress 40 gives 40 × 7.5 / 100 = 3.0.
                    float difuminado = (progress * maxBlur) / blurSteps;
                    if (difuminado < minBlur) {
                        difuminado = minBlur;
                    }
                    listener.onShadowBlurChanged(difuminado);
                    shadowBlur = difuminado;
                    muestra.setShadowLayer(shadowBlur, shadowHeight, shadowHeight, shadowColor);
                }
            }
        });


        shapeDrawable.getPaint().setShader(gradient);
        barra_transparencia.setMax(0);
        barra_transparencia.setMax(alphaSteps);
        // For example, an alpha of 125 gives 125 × 100 / 250 = 50. Alpha 255 gives 102, which is
        // above the bar's maximum of 100, and SeekBar clamps it to 100.
        barra_transparencia.setProgress((int) (textAlpha * alphaSteps / maxAlpha));
        barra_transparencia.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                if (fromUser) {
                    // Progress 0 to 4 maps below 10 and is raised to 10. For example, progress 2
                    // gives 5, which becomes 10.
                    float alpha = (progress * maxAlpha) / alphaSteps;
                    if (alpha < minAlpha) {
                        alpha = minAlpha;
                    }
                    // The cast truncates. For example, progress 33 gives 82.5, which is sent as
                    // 82.
                    listener.onAlphaChanged((int) alpha);
                    textAlpha = (int) alpha;
                    muestra.setAlpha(1.0f * textAlpha / 255.0f);
                }
            }
        });


        Button botonCancelar = rootView.findViewById(R.id.cancelar);
        botonCancelar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Called from onCreateView, after the dialog already exists, so getDialog() returns its
        // window.
        positionWindow();
        return rootView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void positionWindow() {
        Window window = getDialog().getWindow();
        // With bottom gravity, y is measured upward from the bottom edge. The window therefore
        // sits 60 dp above the bottom-left corner.
        window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.y = MediaUtils.dpToPx(getActivity(), 60);
        window.setAttributes(wlp);
    }

    @Override
    public void onStart() {
        super.onStart();

        float width, height;

        // Uses the activity's content view size in pixels at start. Making the dialog that size
        // lets the bar controls span the screen.
        View view = getActivity().getWindow().findViewById(android.R.id.content);

        width = view.getWidth();
        height = view.getHeight();

        getDialog().getWindow().setLayout((int) width, (int) height);
    }

    /**
     * Implemented by the target fragment. Each method fires on a user drag of its bar with opaque
     * ARGB colours, alpha from 10 to 250, offset from 0 to 6 and blur from 0 to 7.5.
     */
    public interface ShadowListener {
        public void onTextColorChanged(int color);

        public void onAlphaChanged(int alpha);

        public void onShadowColorChanged(int color);

        public void onShadowHeightChanged(float height);

        public void onShadowBlurChanged(float blur);
    }
}

/*
 * Builds Animator2 objects from an XML animation resource. loadAnimator opens the parser, and
 * createAnimatorFromXml walks the tags recursively: objectAnimator and animator elements become
 * ObjectAnimator2 and ValueAnimator, and set elements become AnimatorSet2 whose children play
 * together or one after another. loadValueAnimator reads duration, start offset, repeat settings,
 * interpolator and the from and to values, choosing float or int values and installing a
 * ColorEvaluator for colour values. loadObjectAnimator adds the property name on top of that.
 * TypedArrays are recycled once read, and the parser is closed in a finally block.
 */
package com.e.a;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.util.Xml;
import android.view.animation.AnimationUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@SuppressWarnings("ALL")
public class AnimatorInflater {

    /**
     * The ordering value that means play children together; any other integer makes a set play its
     * children in sequence.
     */
    private static final int TOGETHER = 0;
    private static final int[] ORDERING_ATTRS = {android.R.attr.ordering};
    /**
     * Index of valueType in ANIMATOR_ATTRS, which is the eighth entry.
     */
    private static final int VALUE_TYPE = 7;
    /**
     * Index into PROPERTY_NAME_ATTRS, not ANIMATOR_ATTRS.
     */
    private static final int PROPERTY_NAME = 0;
    private static final int[] PROPERTY_NAME_ATTRS = {android.R.attr.propertyName};
    /**
     * DURATION and START_OFFSET are positions in ANIMATOR_ATTRS, so they must match its order.
     */
    private static final int DURATION = 1;
    private static final int START_OFFSET = 2;
    /**
     * Default valueType, meaning values are read as floats unless colours force ints.
     */
    private static final int VALUE_TYPE_FLOAT = 0;

    /**
     * Order matters: the code reads by position, with 0 interpolator, 1 duration, 2 startOffset, 3
     * repeatCount, 4 repeatMode, 5 valueFrom, 6 valueTo and 7 valueType.
     */
    private static final int[] ANIMATOR_ATTRS = {
            android.R.attr.interpolator,
            android.R.attr.duration,
            android.R.attr.startOffset,
            android.R.attr.repeatCount,
            android.R.attr.repeatMode,
            android.R.attr.valueFrom,
            android.R.attr.valueTo,
            android.R.attr.valueType,
    };

    public AnimatorInflater() {
    }

    /**
     * XML and IO failures are rethrown as Resources.NotFoundException that carries the id in hex
     * and keeps the original exception as its cause. For example, id 0x7f050001 gives a message
     * ending in "#0x7f050001".
     */
    public static Animator2 loadAnimator(Context context, int id)
            throws Resources.NotFoundException {
        XmlResourceParser parser = null;
        try {
            parser = context.getResources().getAnimation(id);
            return loadAnimatorFromParser(context, parser);
        } catch (XmlPullParserException ex) {
            Resources.NotFoundException rnf =
                    new Resources.NotFoundException("Can't load animation resource ID #0x" +
                            Integer.toHexString(id));
            rnf.initCause(ex);
            throw rnf;
        } catch (IOException ex) {
            Resources.NotFoundException rnf =
                    new Resources.NotFoundException("Can't load animation resource ID #0x" +
                            Integer.toHexString(id));
            rnf.initCause(ex);
            throw rnf;
        } finally {
            // parser is still null if getAnimation threw, so it is only closed when it was opened.
            if (parser != null) parser.close();
        }
    }

    private static Animator2 loadAnimatorFromParser(Context context, XmlPullParser parser)
            throws XmlPullParserException, IOException {
        // The AttributeSet is a live view of the parser, so each obtainStyledAttributes call reads
        // the tag the parser is currently on.
        return createAnimatorFromXml(context, parser, Xml.asAttributeSet(parser), null, 0);
    }

    /**
     * Reads sibling elements until the end tag that closes the starting depth, and returns the
     * last animator created at this level. When parent is set, the elements at this level are
     * collected and attached to it after the loop. For example, a set with ordering 1 holding two
     * animator tags recurses with that set as parent and ordering 1, collects both, and calls
     * playSequentially with two entries.
     */
    private static Animator2 createAnimatorFromXml(Context c, XmlPullParser parser,
                                                   AttributeSet attrs, AnimatorSet2 parent, int sequenceOrdering)
            throws XmlPullParserException, IOException {

        Animator2 anim = null;
        ArrayList<Animator2> childAnims = null;

        // An END_TAG at or above this depth closes the enclosing element, which ends this level.
        int depth = parser.getDepth();

        while (true) {
            int type = parser.next();
            if (((type == XmlPullParser.END_TAG) && (parser.getDepth() <= depth)) ||
                    (type == XmlPullParser.END_DOCUMENT)) {
                break;
            }

            // Text, comments and other events between elements are skipped.
            if (type != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();

            if (name.equals("objectAnimator")) {
                anim = loadObjectAnimator(c, attrs);
            } else if (name.equals("animator")) {
                anim = loadValueAnimator(c, attrs, null);
            } else if (name.equals("set")) {
                anim = new AnimatorSet2();
                // Read while the parser sits on the set start tag, so attrs reflects the set's own
                // attributes.
                TypedArray a = c.obtainStyledAttributes(attrs, ORDERING_ATTRS);
                TypedValue orderingValue = new TypedValue();
                a.getValue(0, orderingValue);
                // Only a decimal integer counts as an ordering; a missing value or one of another
                // type falls back to TOGETHER.
                int ordering = (orderingValue.type == TypedValue.TYPE_INT_DEC) ?
                        orderingValue.data : TOGETHER;
                // The recursive call consumes the set's children up to its end tag, so this loop
                // resumes after the set.
                createAnimatorFromXml(c, parser, attrs, (AnimatorSet2) anim, ordering);
                a.recycle();
            } else {
                // Not caught by loadAnimator, which only wraps XML and IO exceptions.
                throw new RuntimeException("Unknown animator name: " + parser.getName());
            }

            // At the top level parent is null, so nothing is collected and only the last top-level
            // element is returned.
            if (parent != null) {
                if (childAnims == null) {
                    childAnims = new ArrayList<Animator2>();
                }
                childAnims.add(anim);
            }

        }

        if (parent != null && childAnims != null) {
            Animator2[] animsArray = new Animator2[childAnims.size()];
            int index = 0;
            for (Animator2 a : childAnims) {
                animsArray[index++] = a;
            }
            // Any ordering other than 0 is played in sequence.
            if (sequenceOrdering == TOGETHER) {
                parent.playTogether(animsArray);
            } else {
                parent.playSequentially(animsArray);
            }
        }

        return anim;
    }

    /**
     * Creates a new animation whose parameters come from the specified context and
     * attributes set.
     *
     * @param resources The context
     * @param attrs     The set of attributes holding the animation parameters
     */
    private static ObjectAnimator2 loadObjectAnimator(Context resources, AttributeSet attrs)
            throws Resources.NotFoundException {
        // Timing and values are loaded into this ObjectAnimator2 first, then the property name;
        // getString gives null when propertyName is absent.
        ObjectAnimator2 anim = new ObjectAnimator2();
        loadValueAnimator(resources, attrs, anim);

        TypedArray arr = resources.obtainStyledAttributes(attrs, PROPERTY_NAME_ATTRS);
        anim.setPropertyName(arr.getString(PROPERTY_NAME));
        arr.recycle();

        return anim;
    }

    /**
     * Fills the animator it is given, or a new ValueAnimator when anim is null, and returns
     * whichever was used.
     */
    private static ValueAnimator loadValueAnimator(Context resources,
                                                   AttributeSet attrs, ValueAnimator anim)
            throws Resources.NotFoundException {

        TypedArray arr = resources.obtainStyledAttributes(attrs, ANIMATOR_ATTRS);

        TypedValue tvFrom = null;
        TypedValue tvTo = null;

        // A missing duration or startOffset becomes 0.
        long duration = arr.getInt(DURATION, 0);
        long startDelay = arr.getInt(START_OFFSET, 0);
        int valueType = arr.getInt(VALUE_TYPE, VALUE_TYPE_FLOAT);

        if (anim == null) {
            anim = new ValueAnimator();
        }

        boolean getFloats = (valueType == VALUE_TYPE_FLOAT);

        // peekValue returns null for an absent attribute, which sets hasFrom and hasTo. A type of
        // 0 then stands for "not given".
        tvFrom = arr.peekValue(5);
        boolean hasFrom = tvFrom != null;
        int fromType = hasFrom ? tvFrom.type : 0;
        tvTo = arr.peekValue(6);
        boolean hasTo = tvTo != null;
        int toType = hasTo ? tvTo.type : 0;

        // If either end is a colour literal, valueType is overridden: values are read as ints and
        // blended with ColorEvaluator.
        if ((hasFrom && (fromType >= TypedValue.TYPE_FIRST_COLOR_INT && fromType
                <= TypedValue.TYPE_LAST_COLOR_INT)) ||
                (hasTo && (toType >= TypedValue.TYPE_FIRST_COLOR_INT && toType <=
                        TypedValue.TYPE_LAST_COLOR_INT))) {
            // special case for colors: ignore valueType and get ints
            getFloats = false;
            anim.setEvaluator(new ColorEvaluator());
        }

        // Dimension values are converted to pixels by getDimension; other values are read with
        // getFloat. For example, from "10dp" and to 0.5 gives the pixel value of 10dp and 0.5f.
        if (getFloats) {
            float valueFrom;
            float valueTo;
            if (hasFrom) {
                if (fromType == TypedValue.TYPE_DIMENSION) {
                    valueFrom = arr.getDimension(5, 0f);
                } else {
                    valueFrom = arr.getFloat(5, 0f);
                }
                if (hasTo) {
                    if (toType == TypedValue.TYPE_DIMENSION) {
                        valueTo = arr.getDimension(6, 0f);
                    } else {
                        valueTo = arr.getFloat(6, 0f);
                    }
                    anim.setFloatValues(new float[]{valueFrom, valueTo});
                } else {
                    anim.setFloatValues(new float[]{valueFrom});
                }
            } else {
                // When neither end is given, toType is 0, so getFloat(6, 0f) yields 0 and the
                // animator gets the single value 0f.
                if (toType == TypedValue.TYPE_DIMENSION) {
                    valueTo = arr.getDimension(6, 0f);
                } else {
                    valueTo = arr.getFloat(6, 0f);
                }
                anim.setFloatValues(new float[]{valueTo});
            }
        } else {
            // Integer path, used for non-float valueType or any colour end. Dimensions are
            // truncated to int pixels.
            int valueFrom;
            int valueTo;
            if (hasFrom) {
                if (fromType == TypedValue.TYPE_DIMENSION) {
                    valueFrom = (int) arr.getDimension(5, 0f);
                } else {
                    if (fromType >= TypedValue.TYPE_FIRST_COLOR_INT && fromType <= TypedValue
                            .TYPE_LAST_COLOR_INT) {
                        // getColor resolves the colour literal to its packed ARGB int.
                        valueFrom = arr.getColor(5, 0);
                    } else {
                        valueFrom = arr.getInt(5, 0);
                    }
                }
                if (hasTo) {
                    if (toType == TypedValue.TYPE_DIMENSION) {
                        valueTo = (int) arr.getDimension(6, 0f);
                    } else {
                        if (toType >= TypedValue.TYPE_FIRST_COLOR_INT && toType <= TypedValue
                                .TYPE_LAST_COLOR_INT) {
                            valueTo = arr.getColor(6, 0);
                        } else {
                            valueTo = arr.getInt(6, 0);
                        }
                    }
                    anim.setIntValues(new int[]{valueFrom, valueTo});
                } else {
                    anim.setIntValues(new int[]{valueFrom});
                }
            } else if (hasTo) {
                if (toType == TypedValue.TYPE_DIMENSION) {
                    valueTo = (int) arr.getDimension(6, 0f);
                } else {
                    if (toType >= TypedValue.TYPE_FIRST_COLOR_INT && toType <= TypedValue
                            .TYPE_LAST_COLOR_INT) {
                        valueTo = arr.getColor(6, 0);
                    } else {
                        valueTo = arr.getInt(6, 0);
                    }
                }
                anim.setIntValues(new int[]{valueTo});
            }
        }

        anim.setDuration(duration);
        anim.setStartDelay(startDelay);

        // Repeat count and mode are applied only when present, so the animator keeps its own
        // defaults otherwise.
        if (arr.hasValue(3)) {
            anim.setRepeatCount(arr.getInt(3, 0));
        }
        if (arr.hasValue(4)) {
            anim.setRepeatMode(arr.getInt(4, 1));
        }

        // Resource id 0 means no interpolator attribute; only positive ids are loaded.
        int resID = arr.getResourceId(0, 0);
        if (resID > 0) {
            anim.setInterpolator(AnimationUtils.loadInterpolator(resources, resID));
        }

        // Recycled only after every read above, since the array must not be used afterwards.
        arr.recycle();

        return anim;
    }

}

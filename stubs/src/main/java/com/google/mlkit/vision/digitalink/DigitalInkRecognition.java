// Stand-in for ML Kit digital ink recognition (not served by any registry). No recognition model
// is available, so the recognizer computes its candidates from the geometry of the ink: each
// stroke is horizontal, vertical or slanted (from its first to its last point), and the strokes
// together name a character: one, two or three horizontal strokes 一 二 三, one vertical 丨, a
// horizontal and a vertical that cross 十. Each comes with a look-alike sign as second candidate.
// Any other ink has no candidates.
package com.google.mlkit.vision.digitalink;

import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public final class DigitalInkRecognition {

    private DigitalInkRecognition() {}

    public static DigitalInkRecognizer getClient(DigitalInkRecognizerOptions options) {
        return ink -> Tasks.forResult(new RecognitionResult(recognize(ink)));
    }

    private static List<RecognitionCandidate> recognize(Ink ink) {
        List<Ink.Stroke> horizontal = new ArrayList<>();
        List<Ink.Stroke> vertical = new ArrayList<>();
        for (Ink.Stroke stroke : ink.getStrokes()) {
            List<Ink.Point> points = stroke.getPoints();
            float dx = Math.abs(points.get(points.size() - 1).getX() - points.get(0).getX());
            float dy = Math.abs(points.get(points.size() - 1).getY() - points.get(0).getY());
            if (dx >= 2 * dy) {
                horizontal.add(stroke);
            } else if (dy >= 2 * dx) {
                vertical.add(stroke);
            } else {
                return new ArrayList<>();
            }
        }
        String[] texts = {};
        if (vertical.isEmpty() && horizontal.size() <= 3) {
            texts = new String[][] {{}, {"一", "-"}, {"二", "="}, {"三", "≡"}}[horizontal.size()];
        } else if (horizontal.isEmpty() && vertical.size() == 1) {
            texts = new String[] {"丨", "|"};
        } else if (horizontal.size() == 1 && vertical.size() == 1
                && cross(horizontal.get(0), vertical.get(0))) {
            texts = new String[] {"十", "+"};
        }
        List<RecognitionCandidate> candidates = new ArrayList<>();
        for (String text : texts) {
            candidates.add(new RecognitionCandidate(text, candidates.size()));
        }
        return candidates;
    }

    /** Whether the vertical stroke's x lies within the horizontal one and the reverse for y. */
    private static boolean cross(Ink.Stroke horizontal, Ink.Stroke vertical) {
        List<Ink.Point> h = horizontal.getPoints();
        List<Ink.Point> v = vertical.getPoints();
        float x = v.get(0).getX();
        float y = h.get(0).getY();
        return between(x, h.get(0).getX(), h.get(h.size() - 1).getX())
                && between(y, v.get(0).getY(), v.get(v.size() - 1).getY());
    }

    private static boolean between(float value, float end1, float end2) {
        return value > Math.min(end1, end2) && value < Math.max(end1, end2);
    }
}

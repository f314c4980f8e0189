package com.obledor.customkeykeyboard.dictionary;

import com.obledor.customkeykeyboard.util.StringUtil;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Finds the suggestions for the word being composed and hands them to the callback before
 * returning. Index 0 is the typed word; the candidates follow by score:
 * - a correction: the word differs from the typed one by a few slips, each weighed by how easily
 *   it happens (a neighbouring key, two swapped letters, a missing or extra letter, a double
 *   letter typed once, an accent left out). One slip of a common word scores above 200000, the
 *   threshold at which typed input is auto-corrected.
 * - a swipe match: the word's letters are passed by the typed key path in order, with the same
 *   first and last letter. It scores between 100000 and 200000, so it replaces swiped input
 *   (threshold 100000) but never typed input.
 * - a completion: the word starts with the typed letters; below 100000, never auto-corrected.
 * With nothing composed, the candidates are the words the history learned after the previous
 * word.
 */
public class Suggest {

    public interface OnGetSuggestedWordsCallback {
        void onGetSuggestedWords(SuggestedWords suggestedWords);
    }

    private static final int MAX_SUGGESTIONS = 10;

    private static final float COST_NEAR_KEY = 0.5f;
    private static final float COST_TRANSPOSITION = 0.5f;
    private static final float COST_ACCENT = 0.25f;
    private static final float COST_DOUBLE_LETTER = 0.25f;
    private static final float COST_INSERT_DELETE = 0.75f;
    private static final float COST_OTHER_KEY = 1.25f;
    /** Words of up to three letters take one light slip; longer words up to two slips. */
    private static final float MAX_COST_SHORT_WORD = 0.5f;
    private static final float MAX_COST = 1.5f;

    private final DictionaryFacilitator mDictionaryFacilitator;

    public Suggest(DictionaryFacilitator dictionaryFacilitator) {
        mDictionaryFacilitator = dictionaryFacilitator;
    }

    /**
     * Auto-correction is decided by its reader (SoftKeyboard applies it only while the setting is
     * on, and always to a swipe), and the answer is given at once, so isCorrectionEnabled,
     * inputStyle and sequenceNumber don't change it.
     *
     * @param proximity the layout's proximity table, ProximityInfo.getNativeProximityInfo()
     */
    public void getSuggestedWords(WordComposer wordComposer, NgramContext ngramContext,
                                  Map<Integer, Set<Integer>> proximity,
                                  SettingsValuesForSuggestion settingsValuesForSuggestion,
                                  boolean isCorrectionEnabled, int inputStyle, int sequenceNumber,
                                  OnGetSuggestedWordsCallback callback) {
        final String typedWord = wordComposer.getTypedWord();
        List<SuggestedWords.SuggestedWordInfo> results = new ArrayList<>();
        results.add(new SuggestedWords.SuggestedWordInfo(typedWord, "", Integer.MAX_VALUE,
                SuggestedWords.SuggestedWordInfo.KIND_TYPED, Dictionary.DICTIONARY_USER_TYPED));
        boolean willAutoCorrect = false;

        if (typedWord.isEmpty()) {
            results.addAll(mDictionaryFacilitator.getPredictions(ngramContext));
        } else {
            String lowerCaseTyped = toLowerCase(typedWord);
            int[] typedBase = toBaseLetters(lowerCaseTyped);
            boolean isTypedWordValid = false;
            // The best candidate for each spelling, in the typed word's case
            Map<String, SuggestedWords.SuggestedWordInfo> candidates = new HashMap<>();
            for (Dictionary dictionary : mDictionaryFacilitator.getDictionaries()) {
                for (Map.Entry<String, Integer> entry : dictionary.getWords().entrySet()) {
                    String word = entry.getKey();
                    if (word.equals(typedWord) || word.equals(lowerCaseTyped)) {
                        isTypedWordValid = true;
                        continue;
                    }
                    SuggestedWords.SuggestedWordInfo info = scoreWord(typedWord, lowerCaseTyped,
                            typedBase, word, entry.getValue(), proximity, dictionary);
                    SuggestedWords.SuggestedWordInfo old = info == null ? null
                            : candidates.get(info.mWord);
                    if (info != null && (old == null || old.mScore < info.mScore)) {
                        candidates.put(info.mWord, info);
                    }
                }
            }
            candidates.remove(typedWord);
            List<SuggestedWords.SuggestedWordInfo> sorted = new ArrayList<>(candidates.values());
            Collections.sort(sorted, (a, b) -> b.mScore - a.mScore);
            results.addAll(sorted);
            willAutoCorrect = !isTypedWordValid && !sorted.isEmpty();
        }
        if (results.size() > MAX_SUGGESTIONS + 1) results = results.subList(0, MAX_SUGGESTIONS + 1);
        callback.onGetSuggestedWords(new SuggestedWords(results, willAutoCorrect));
    }

    /**
     * The word as a candidate for the typed word, with its best score of the three kinds, or null
     * when it is none of them.
     */
    private static SuggestedWords.SuggestedWordInfo scoreWord(String typedWord,
            String lowerCaseTyped, int[] typedBase, String word, int frequency,
            Map<Integer, Set<Integer>> proximity, Dictionary dictionary) {
        String lowerCaseWord = toLowerCase(word);
        int score = 0;
        int kind = SuggestedWords.SuggestedWordInfo.KIND_CORRECTION;

        int[] typed = codePoints(lowerCaseTyped);
        int[] target = codePoints(lowerCaseWord);
        float maxCost = typed.length <= 3 ? MAX_COST_SHORT_WORD : MAX_COST;
        if (typed.length >= 2 && Math.abs(typed.length - target.length) <= 2) {
            float cost = getCorrectionCost(typed, typedBase, target, toBaseLetters(lowerCaseWord),
                    proximity);
            if (cost <= maxCost) score = (int) (350000 - 200000 * cost) + 300 * frequency;
        }

        int pathLettersUsed = matchSwipePath(typedBase, toBaseLetters(lowerCaseWord));
        if (pathLettersUsed > 0) {
            score = Math.max(score,
                    150000 + 150 * frequency - 1000 * (typedBase.length - pathLettersUsed));
        }

        if (score <= 0 && lowerCaseWord.startsWith(lowerCaseTyped)) {
            score = 50000 + 150 * frequency;
            kind = SuggestedWords.SuggestedWordInfo.KIND_COMPLETION;
        }
        if (score <= 0) return null;
        return new SuggestedWords.SuggestedWordInfo(applyTypedCase(typedWord, word), "", score,
                kind, dictionary);
    }

    /**
     * Weighted edit distance from the typed letters to the word's letters (Damerau-Levenshtein).
     */
    private static float getCorrectionCost(int[] typed, int[] typedBase, int[] word,
                                           int[] wordBase, Map<Integer, Set<Integer>> proximity) {
        int n = typed.length;
        int m = word.length;
        float[][] d = new float[n + 1][m + 1];
        for (int i = 1; i <= n; i++) d[i][0] = i * COST_INSERT_DELETE;
        for (int j = 1; j <= m; j++) d[0][j] = j * COST_INSERT_DELETE;
        for (int i = 1; i <= n; i++) {
            for (int j = 1; j <= m; j++) {
                float substitution;
                if (typed[i - 1] == word[j - 1]) {
                    substitution = 0;
                } else if (typedBase[i - 1] == wordBase[j - 1]) {
                    substitution = COST_ACCENT;
                } else {
                    Set<Integer> near = proximity.get(typed[i - 1]);
                    substitution = near != null && near.contains(word[j - 1])
                            ? COST_NEAR_KEY : COST_OTHER_KEY;
                }
                // A typed letter too many, or a word letter left out; cheaper when it doubles
                // the letter before it.
                float extra = i > 1 && typed[i - 1] == typed[i - 2]
                        ? COST_DOUBLE_LETTER : COST_INSERT_DELETE;
                float missing = j > 1 && word[j - 1] == word[j - 2]
                        ? COST_DOUBLE_LETTER : COST_INSERT_DELETE;
                float cost = Math.min(d[i - 1][j - 1] + substitution,
                        Math.min(d[i - 1][j] + extra, d[i][j - 1] + missing));
                if (i > 1 && j > 1 && typed[i - 1] == word[j - 2] && typed[i - 2] == word[j - 1]) {
                    cost = Math.min(cost, d[i - 2][j - 2] + COST_TRANSPOSITION);
                }
                d[i][j] = cost;
            }
        }
        return d[n][m];
    }

    /**
     * The number of path letters that spell the word when the path starts on its first letter,
     * ends on its last and passes its letters in order (a double letter is one key); else -1.
     */
    private static int matchSwipePath(int[] path, int[] word) {
        if (word.length < 2 || path[0] != word[0]
                || path[path.length - 1] != word[word.length - 1]) {
            return -1;
        }
        int p = 0;
        int used = 0;
        for (int j = 0; j < word.length; j++) {
            if (j > 0 && word[j] == word[j - 1]) continue;
            while (p < path.length && path[p] != word[j]) p++;
            if (p == path.length) return -1;
            p++;
            used++;
        }
        return used;
    }

    /**
     * A capitalized typed word capitalizes the candidate; a typed word in capitals (more than one
     * letter) turns it into capitals.
     */
    private static String applyTypedCase(String typedWord, String word) {
        if (typedWord.length() > 1 && typedWord.equals(typedWord.toUpperCase())
                && !typedWord.equals(typedWord.toLowerCase())) {
            return word.toUpperCase();
        }
        if (Character.isUpperCase(typedWord.codePointAt(0))) {
            int first = word.codePointAt(0);
            return new StringBuilder().appendCodePoint(Character.toUpperCase(first))
                    .append(word.substring(Character.charCount(first))).toString();
        }
        return word;
    }

    private static String toLowerCase(String word) {
        StringBuilder builder = new StringBuilder();
        for (int codePoint : codePoints(word)) {
            builder.appendCodePoint(Character.toLowerCase(codePoint));
        }
        return builder.toString();
    }

    private static int[] codePoints(String word) {
        return StringUtil.convertStringToUnicodeInt(word);
    }

    /**
     * Each letter without its accent: the first character of its decomposed form.
     */
    private static int[] toBaseLetters(String word) {
        int[] letters = codePoints(word);
        for (int i = 0; i < letters.length; i++) {
            String decomposed = Normalizer.normalize(new String(Character.toChars(letters[i])),
                    Normalizer.Form.NFD);
            letters[i] = decomposed.codePointAt(0);
        }
        return letters;
    }
}

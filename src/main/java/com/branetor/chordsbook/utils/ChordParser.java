/*
 * Splits song text into tokens and flags each token as a chord or plain text, returning an ordered
 * list of (text, isChord) pairs. Parse cuts the input into lines, and ParseLine splits each line
 * on word delimiters. Words that are not whole chords are split again on brackets, so chords glued
 * to text are still found. RegexSplit keeps every delimiter as its own token, and CheckToken tests
 * tokens against the chord pattern.
 */
package com.branetor.chordsbook.utils;

import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChordParser {

    /**
     * Runs of whitespace, dashes, underscores and commas each come out as one delimiter token; the
     * words riff and Riff are also treated as delimiters, so they are never flagged as chords.
     */
    private final static Pattern delimPatternWords = Pattern.compile(ReturnRegexpDelimiterPattern(Arrays.asList(
            "\\s+", "\t+", "\\\\", "/", ":", "\\|", "\\-+", "_+", "riff", "Riff", ",+",
            ";", "\\?", "\\!", "\n+", System.getProperty("line.separator"))));

    private final static Pattern delimPatternChordInsideText = Pattern.compile(ReturnRegexpDelimiterPattern(Arrays.asList(
            "\\(", "\\)", "\\[", "\\]", "\\{", "\\}")));

    /**
     * A chord is an optional opening bracket, a root note with an optional flat or sharp, an
     * optional quality, extensions, sus or add9, an optional bracketed Roman or decimal position,
     * up to three asterisks and an optional closing bracket; for example Am7 and (E) both match.
     */
    private final static Pattern delimPatternChord = Pattern.compile(ReturnRegexpDelimiterPattern(Arrays.asList(
            "^[\\(\\[\\{]?([ABDEGH]b?|[ACDFG]\\#?)(([Mm](aj|in)?|\\+|aug|dim)?)?[67]?\\+?[579]?(sus[24]|\\(?add9\\)?)?(\\(((IX|IV|(I{1,3})|[XV]I{0,3})|1?\\d)\\))?\\*{0,3}[\\)\\]\\}]?$")));

    public static List<Pair<String, Boolean>> Parse(String input){
        List<Pair<String, Boolean>> resultParallel = new ArrayList<>();

        String[] lines = input.split(System.getProperty("line.separator"));
        for(String line : lines){
            resultParallel.addAll(ParseLine(line));
            // A separator is appended after every line, including the last, so the output always
            // ends with one.
            resultParallel.add(new Pair<String, Boolean>(System.getProperty("line.separator"), false));
        }

        return resultParallel;
    }

    private static List<Pair<String, Boolean>> ParseLine(String line){
        List<String> firstSplitResult = RegexSplit(line, delimPatternWords);

        //второе деление для случая таких слов, как (E)Low
        List<Pair<String, Boolean>> secondSplitResult = new ArrayList<>();
        for(String word : firstSplitResult){

            // если в строке один аккорд
            if (CheckToken(word)) {
                secondSplitResult.add(new Pair<String, Boolean>(word, true));
                continue;
            }

            // спецсимволы и пробелы не уносим
            if(TextUtils.isEmpty(word) || " " == word) {
                secondSplitResult.add(new Pair<String, Boolean>(word, false));
                continue;
            }

            // ищем аккорды в строке спец. разделителями
            List<String> splittedPartsOfWord = RegexSplit(word, delimPatternChordInsideText);

            // проверяем каждый из получившихся аккордов
            for (String wordPart : splittedPartsOfWord){
                // For (E)Low the first split keeps the word whole and it fails CheckToken; the
                // bracket split gives "(", "E", ")", "Low", and only "E" is flagged true.
                secondSplitResult.add(new Pair<String, Boolean>(wordPart, CheckToken(wordPart)));
            }
        }

        return secondSplitResult;
    }

    private static Boolean CheckToken(String token){
        return delimPatternChord.matcher(token).matches();
    }

    private static List<String> RegexSplit(String input, Pattern p){
        List<String> resultList = new ArrayList<>();
        // Inputs of zero or one character are returned as a single token without matching.
        if (1 < input.length()) {
            Matcher matcher = p.matcher(input);
            int lastMatchPosition = 0;
            while (matcher.find()) {
                // Skips the empty gap when two delimiters are adjacent or the input starts with
                // one.
                if (lastMatchPosition < matcher.start())
                    resultList.add(input.substring(lastMatchPosition, matcher.start()));
                resultList.add(input.substring(matcher.start(), matcher.end()));
                lastMatchPosition = matcher.end();
            }
            if (lastMatchPosition < input.length())
                resultList.add(input.substring(lastMatchPosition));
        }
        else
            resultList.add(input);

        return resultList;
    }

    private static String ReturnRegexpDelimiterPattern(Iterable<String> delimiters){
        String pattern = "(";
        for (String delim : delimiters){
            pattern += delim + "|";
        }
        // Drops the trailing alternation bar; for the bracket list "\\(" and "\\)" the result is
        // "(\\(|\\))".
        pattern = pattern.substring(0, pattern.length() - 1) + ")";
        return pattern;
    }
}

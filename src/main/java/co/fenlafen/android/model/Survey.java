/*
 * Turns a plain-text survey document into a question, an optional type and a list of lettered
 * options, and turns the model back into that text. The constructor hands the raw doc to the base
 * model first, then parses the resulting document: the text before the separator line becomes the
 * question, and each later line is parsed by Option. Option rewards are then linked to the
 * vouchers and badges held in the meta info. toString rebuilds the text and a fresh meta info from
 * the option rewards, and writes both into the base model before delegating. SurveyResult and
 * SurveyAnswer tally chosen option codes and their weights, and SubsetSpec tests codes against a
 * possibly negated choice.
 */
package co.fenlafen.android.model;

import androidx.annotation.NonNull;

import co.fenlafen.android.util.MiscStringUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.firebase.database.Exclude;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * The Survey model object describes a single survey or poll or quiz.
 * <p/>
 * The description doc of a survey has the format:
 *
 * <pre>
 *     [TYPE:] question
 *     --
 *     A: option text (=weight, reward:&lt;reward&gt;)
 *     B: option text
 * </pre>
 * <p/>
 * where:
 * - the type prefix is the name of a {@link SurveyType}, a missing type means POLL
 * - the options follow the {@link #QUESTION_SEP} line, one per line
 * - an option starts with a single code char, followed by one of {@code .:>- } as separator
 * - the weight and reward modifiers of an option are optional
 * <p/>
 * Vouchers and badges of the option rewards are linked to the instances held by the meta info after parsing,
 * and collected into the meta info again by {@link #toString()}.
 */
@SuppressWarnings("unused")
public class Survey extends BaseMetaModel<Survey.MetaInfo> {

    /**
     * The newlines on both sides mean "--" only separates when it stands alone on its own line;
     * toString writes the trimmed "--" as its own line so a reparse finds it again.
     */
    public static final String QUESTION_SEP = "\n--\n";

    /**
     * Characters accepted as the second character of an option line, right after the one-character
     * code.
     */
    private static final String BULLET_SEPS = ".:>- ";

    public static final char FIRST_ANSWER_CODE = 'A';
    public static final char STAR = '\u2605';
    public static final char BULLET_SEP = ':';
    /**
     * Both markers are two characters long, so they never equal a code produced by Option.valueOf,
     * which takes a single character.
     */
    public static final String ANSWER_UNKNOWN = "ZZ";
    public static final String ANSWER_NONE = "ZN";

    public static final int DEFAULT_CORRECT_ANSWER_WEIGHT = 100;
    public static final int DEFAULT_WRONG_ANSWER_WEIGHT = 0;

    private static final String REWARD_PREFIX = "reward:";

    /**
     * Group 1 is the answer text, group 2 the optional digits, group 3 the optional ", " or ","
     * separator, and group 5 the reward body inside the angle brackets. For example "Yes (=100,
     * reward:<R>)" gives "Yes", "100" and "R", while "Maybe (=)" matches with groups 2 and 5
     * empty.
     */
    public static final Pattern LINE_PAT =
            Pattern.compile("(.*)" +
                                    " \\(=([0-9]+)?"              // weight could be missing
                                    + "(, ?)?(" + REWARD_PREFIX   // separator could be missing
                                    + "<(.*)>)?\\)$");            // reward could be missing


    // type of survey/poll/checklist
    private String type;
    // actual question of this survey
    private String question;
    // possible options to choose from
    private List<Option> options;

    public Survey() {
        this(null);
    }

    /**
     * The super call must come first because parse reads the document that the base model derives
     * from doc.
     */
    public Survey(String doc) {
        super(MetaInfo.class, doc);
        parse(structuredDescription.getDoc());
    }

    /**
     * Counts forward from FIRST_ANSWER_CODE, so index 0 gives "A" and index 2 gives "C".
     */
    public static String getCodeByIndex(int index) {
        return Character.toString((char) (FIRST_ANSWER_CODE + index));
    }

    private void parse(String quest) {
        final int sepIdx = quest.indexOf(QUESTION_SEP);
        String question;

        // Without a separator line the whole document is the question and no options are created.
        if (sepIdx < 0) {
            question = StringUtils.trimToEmpty(quest);
        } else {
            question = StringUtils.trimToEmpty(quest.substring(0, sepIdx));
            // Trimming drops blank lines at the start and end, and blank lines inside the block
            // are skipped below.
            final String opts = quest.substring(sepIdx + QUESTION_SEP.length()).trim();

            try (LineNumberReader lnr = new LineNumberReader(new StringReader(opts))) {
                for (String line; (line = lnr.readLine()) != null; ) {
                    final String option = StringUtils.stripToNull(line);
                    if (option == null) continue;

                    final Option op = Option.valueOf(option);

                    // Linking happens before the option is stored, so the stored reward already
                    // refers to the meta info's voucher and badge instances when they exist.
                    if (getMeta() != null) MetaInfo.applyReward(getMeta(), Option.rewardOf(op));
                    add(op);
                }
            } catch (IOException ignore) {
                // keeps the options read so far
            }
        }

        if (StringUtils.isNotEmpty(question)) {
            for (SurveyType st : SurveyType.values()) {
                // The prefix must match a type's stored name exactly, in its case and followed by
                // a colon; "MCQ: Pick one" sets type "MCQ", but "mcq: Pick one" stays part of the
                // question.
                if (question.startsWith(SurveyType.nameOf(st) + ":")) {
                    type = SurveyType.nameOf(st);
                    // A type name contains no colon, so the first colon is the one ending the
                    // prefix, and the rest is trimmed to "Pick one".
                    question = question.substring(question.indexOf(BULLET_SEP) + 1).trim();
                    break;
                }
            }
        }

        this.question = question;
    }

    public static Survey valueOf(String doc) {
        return StringUtils.isEmpty(doc) ? null : new Survey(doc);
    }

    public void add(Option option) {
        if (options == null) options = new ArrayList<>();
        options.add(option);
    }

    @Exclude
    public int getExpectedNrOfResponses() {
        // A null or empty type counts as POLL through asEnum.
        switch (getTypeAsEnum()) {
            case CHECKLIST:
                // A checklist expects one response per option, and none when it has no options.
                return options != null ? options.size() : 0;
            default:
                return 1;
        }
    }

    @Exclude
    public Integer getMaxWeight() {
        Integer max = null;

        if (options != null && !options.isEmpty()) {
            for (Option option : options) {
                // A null weight on the first option leaves max null, so the next option takes
                // over. For weights null, 50 and 100 the result is 100, and for weights 100 and
                // null it stays 100. It is null only when no option has a weight.
                if (max == null || (Option.weightOf(option) != null && Option.weightOf(option) > max)) {
                    max = Option.weightOf(option);
                }
            }
        }

        return max;
    }

    public Option getOption(String code) {
        if (options == null) return null;

        for (Option option : options) {
            if (StringUtils.equals(code, option.getCode())) return option;
        }

        return null;
    }

    public List<Option> getOptions() {
        return options;
    }

    public String getQuestion() {
        return question;
    }

    public String getType() {
        return type;
    }

    @Exclude
    public SurveyType getTypeAsEnum() {
        return SurveyType.asEnum(type);
    }

    public boolean isScoring() {
        return SurveyType.nameOf(SurveyType.SCORE).equalsIgnoreCase(type);
    }

    @Exclude
    public boolean isValid() {
        // At least two options are required, and each one must pass Option.isValid.
        if (options == null || options.isEmpty() || options.size() < 2) return false;

        for (Option o : options) {
            if (!o.isValid()) return false;
        }

        return true;
    }

    public void setOptions(List<Option> options) {
        this.options = options;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Exclude
    @NotNull
    @Override
    public String toString() {
        final List<String> texts = new ArrayList<>();
        if (question != null) {
            // The type prefix is omitted for a null type or for POLL, so a default poll
            // round-trips without one. An unrecognised type such as "x" maps to UNKNOWN and is
            // still written.
            texts.add((type != null && !SurveyType.asEnum(type).isDefault() ? type + BULLET_SEP + " " : "")
                            + question);
        }
        // The empty line followed by "--" joins to "\n\n--\n", which contains QUESTION_SEP. A null
        // question still yields "\n--\n…", so the text reparses either way.
        texts.add("");
        texts.add(QUESTION_SEP.trim());

        // Collected from scratch so that the meta info reflects only the rewards the options still
        // carry.
        Survey.MetaInfo mi = new MetaInfo();
        if (options != null) {
            for (final Option option : options) {
                texts.add(option.toString());

                if (Option.rewardOf(option) != null) {
                    if (Option.rewardOf(option).hasVouchers()) mi.addVouchers(Option.rewardOf(option).getVouchers());
                    if (Option.rewardOf(option).hasBadges()) mi.addBadges(Option.rewardOf(option).getEffectiveBadges());
                }
            }
        }
        String docString = MiscStringUtils.join(texts, "\n");
        // Writes into the base model's mark doc as a side effect, so calling toString changes the
        // model's stored description.
        getMarkDoc().setDescription(docString);

        // When no option carries vouchers or badges, the previous meta info is kept rather than
        // cleared.
        if (!mi.isEmpty()) setMeta(mi);

        return super.toString();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @Data
    public static class MetaInfo {
        // rewards from options
        private Map<String, Voucher> vouchers;
        /**
         * Both maps are keyed by the item's id, so adding an item with an existing id replaces the
         * earlier entry.
         */
        private Map<String, Badges.Badge> badges;

        static void applyReward(MetaInfo meta, Reward r) {
            meta.populate(r);
        }

        public Badges.Badge getBadge(String id) {
            return badges != null ? badges.get(id) : null;
        }

        public Voucher getVoucher(String id) {
            return vouchers != null ? vouchers.get(id) : null;
        }

        public void addBadge(Badges.Badge badge) {
            if (badge == null) return;

            if (badges == null) badges = new HashMap<>();

            badges.put(badge.getId(), badge);
        }

        public void addBadges(Map<String, Badges.Badge> badges) {
            if (badges == null || badges.isEmpty()) return;

            if (this.badges == null) this.badges = new HashMap<>();

            this.badges.putAll(badges);
        }

        public void addVoucher(Voucher voucher) {
            if (voucher == null) return;

            if (vouchers == null) vouchers = new HashMap<>();

            vouchers.put(voucher.getId(), voucher);
        }

        public void addVouchers(Map<String, Voucher> vouchers) {
            if (vouchers == null || vouchers.isEmpty()) return;

            if (this.vouchers == null) this.vouchers = new HashMap<>();

            this.vouchers.putAll(vouchers);
        }

        @JsonIgnore
        public boolean isEmpty() {
            return (vouchers == null || vouchers.isEmpty()) && (badges == null || badges.isEmpty());
        }

        /**
         * For each voucher or badge id in the reward that this meta info also holds, the meta
         * info's instance is handed back to the reward. A null reward or an id with no match
         * changes nothing.
         */
        private void populate(Reward r) {
            if (r == null) return;

            // only link vouchers and badges found in this meta info; unmatched ones stay as they are
            if (r.hasVouchers()) {
                for (Voucher v : r.getVouchers().values()) {
                    Voucher matchV = getVoucher(v.getId());
                    if (matchV != null) r.addVoucher(matchV);
                }
            }

            if (r.hasBadges()) {
                for (Badges.Badge b : r.getEffectiveBadges().values()) {
                    Badges.Badge matchB = getBadge(b.getId());
                    if (matchB != null) r.addBadge(matchB);
                }
            }
        }
    }

    public enum SurveyType {
        POLL("POLL"),
        MCQ("MCQ"),
        SCORE("SCORE"),
        CHECKLIST("CHECKLIST"),
        FUNDING("FUNDING"),
        UNKNOWN("x");

        private final String name;

        SurveyType(String name) {
            this.name = name;
        }

        static String nameOf(SurveyType survey) {
            return survey.name;
        }

        /**
         * Lookup uses the constant names upper-cased with the US locale, so "mcq" and "Mcq" both
         * give MCQ whatever the device locale. Anything else, including "x", gives UNKNOWN.
         */
        public static SurveyType asEnum(String name) {
            if (StringUtils.isEmpty(name)) return POLL;

            try {
                return valueOf(name.toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                return UNKNOWN;
            }
        }

        public String getName() {
            return name;
        }

        public boolean isDefault() {
            return this == POLL;
        }
    }

    @NoArgsConstructor
    @AllArgsConstructor
    @Data
    public static class Option {
        private String code;
        private String text;
        // reward object when (right) option is chosen
        private Reward reward;
        // weight of this option, parsed from the (=n) modifier
        private Integer weight;

        static String codeOf(Option option) {
            return option.code;
        }

        static Reward rewardOf(Option option) {
            return option.reward;
        }

        static Integer weightOf(Option option) {
            return option.weight;
        }

        /**
         * "B: Yes (=100)" yields code "B", text "Yes" and weight 100. A single character such as
         * "C" becomes a code with null text. When the second character is not a bullet separator,
         * as in "Yes", there is no code and the whole line is the text.
         */
        public static Option valueOf(String o) {
            final Option option = new Option();

            String value = StringUtils.trimToNull(o);

            if (!StringUtils.isEmpty(value)) {
                if (value.length() == 1) {
                    option.code = value;
                    value = null;
                } else if (BULLET_SEPS.indexOf(value.charAt(1)) >= 0) {
                    option.code = value.substring(0, 1);
                    // Everything after the separator character is trimmed, so "A:Yes" and "A: Yes"
                    // both give "Yes".
                    value = value.substring(2).trim();
                }
            }

            if (value != null) {
                final Matcher m = LINE_PAT.matcher(value);
                if (m.matches()) {
                    option.text = m.group(1);

                    final String weight = m.group(2);
                    // Only digits can reach this call, but a run of digits beyond the int range
                    // makes Integer.valueOf throw NumberFormatException, which is not caught here.
                    if (StringUtils.isNotEmpty(weight)) option.weight = Integer.valueOf(weight);

                    final String reward = m.group(5);
                    if (StringUtils.isNotEmpty(reward)) option.reward = Reward.valueOf(reward);
                } else {
                    // no modifiers, the whole line is the answer text
                    option.text = value;
                }
            }

            return option;
        }

        @Exclude
        public boolean isCorrectChoice(Integer maxWeight) {
            // Meant to be given getMaxWeight; a null maximum or a null weight never counts as
            // correct.
            return weight != null && weight.equals(maxWeight);
        }

        @Exclude
        public boolean isValid() {
            // The code must start with a letter and the text must be non-empty; an option parsed
            // from a bare code fails this.
            return !StringUtils.isEmpty(code)
                    && code.length() > 0 && Character.isLetter(code.charAt(0))
                    && !StringUtils.isEmpty(text);
        }

        @Override
        @Exclude
        @NotNull
        public String toString() {
            final StringBuilder str = new StringBuilder();
            if (code != null) {
                str.append(code);
                if (text != null) str.append(BULLET_SEP).append(" ").append(text);
            } else {
                str.append(text);
            }

            // Weight 100 with reward R writes "A: Yes (=100, reward:<R>)". A reward that is
            // non-null but empty, with no weight, writes " (=)", which parses back with neither a
            // weight nor a reward.
            if (weight != null || reward != null) {
                str.append(" (=");
                if (weight != null) str.append(weight);

                if (reward != null && !reward.isEmpty()) {
                    if (weight != null) str.append(", ");

                    str.append(REWARD_PREFIX).append("<").append(reward.toString()).append(">");
                }

                str.append(")");
            }

            return str.toString();
        }

        /**
         * Property-name constants matching the fields, for code that refers to fields by name.
         */
        public static final class Fields {
            public static final String code = "code";
            public static final String reward = "reward";
            public static final String text = "text";
            public static final String weight = "weight";
        }
    }


    @Data
    public static class SurveyResult {
        private Map<String, SurveyAnswer> answers;
        private FundingResult fundingResult;

        /**
         * Increments the stored count for the option's code. The option weight is used both as the
         * weight and as the answer points, and totalWeight is used as the maximum. For option B
         * with weight 100, chosen twice before, the stored answer gets count 3.
         */
        public void addAnswer(Option key, Integer totalWeight) {
            addAnswer(new SurveyAnswer(Option.codeOf(key), getAnswerCount(Option.codeOf(key)) + 1,
                    Option.weightOf(key), Option.weightOf(key), totalWeight));
        }

        public void addAnswer(SurveyAnswer answer) {
            if (answers == null) answers = new HashMap<>();

            // Replaces any earlier answer with the same code, so the map holds one cumulative
            // entry per code.
            answers.put(SurveyAnswer.codeOf(answer), answer);
        }

        public int getAnswerCount(final String key) {
            final SurveyAnswer ai = getSurveyAnswer(key);
            return ai != null ? SurveyAnswer.countOf(ai) : 0;
        }

        @Exclude
        public double getAverageScore() {
            int sum = 0;
            int n = 0;

            if (answers != null) {
                for (SurveyAnswer ai : answers.values()) {
                    if (SurveyAnswer.weightOf(ai) != null) {
                        sum += ai.getScore();
                        n += SurveyAnswer.countOf(ai);
                    }
                }
            }

            return n != 0 ? sum / (double) n : 0D;
        }

        @Exclude
        public SurveyAnswer getLeadingSurveyAnswer() {
            SurveyAnswer leading = null;
            // Starting at -1 lets an answer with count 0 lead. Ties go to whichever answer the
            // HashMap iterates first, and that order is not specified.
            int max = -1;

            if (answers != null) {
                for (SurveyAnswer ai : answers.values()) {
                    if (max < SurveyAnswer.countOf(ai)) {
                        max = SurveyAnswer.countOf(ai);
                        leading = ai;
                    }
                }
            }

            return leading;
        }


        @Exclude
        public SurveyAnswer getSurveyAnswer(@NonNull String answer) {
            if (answers == null) return null;
            return answers.get(answer);
        }

        @Exclude
        public int getTotalCount() {
            int nrOfAnswers = 0;
            if (answers != null) {
                for (SurveyAnswer ai : answers.values()) {
                    nrOfAnswers += SurveyAnswer.countOf(ai);
                }
            }
            return nrOfAnswers;
        }


        @Exclude
        public Integer getTotalWeight() {
            int weight = 0;
            boolean found = false;

            if (answers != null) {
                for (SurveyAnswer ai : answers.values()) {
                    if (SurveyAnswer.weightOf(ai) != null) {
                        weight += SurveyAnswer.weightOf(ai);
                        found = true;
                    }
                }
            }

            // Null means that no answer had a weight at all.
            return found ? weight : null;
        }

        @Exclude
        public boolean hasCorrectAnswer(Integer max) {
            if (answers == null || answers.isEmpty()) return false;

            for (SurveyAnswer ai : answers.values()) {
                if (ai.isCorrectAnswer()) return true;
            }

            return false;
        }

        public static final class Fields {
            public static final String answers = "answers";
            public static final String fundingResult = "fundingResult";
        }
    }

    @NoArgsConstructor
    @AllArgsConstructor
    @Data
    public static class SurveyAnswer {
        /**
         * code of the answered option
         */
        private String code;
        // answer frequency
        private int count;
        // option weight copied from Option
        private Integer weight;
        // points given for this answer
        private Integer answerPoints;
        // maximum points possible
        private Integer maxPoints;

        /**
         * Correct only when the points exactly equal the non-null maximum.
         */
        @Exclude
        public boolean isCorrectAnswer() {
            return maxPoints != null && maxPoints.equals(answerPoints);
        }

        @Exclude
        public boolean isPartialAnswer() {
            // With a maximum of 100 and 0 points, both isPartialAnswer and isWrongAnswer return
            // true, because the checks overlap for zero or negative points.
            return maxPoints != null && answerPoints != null && answerPoints < maxPoints;
        }

        @Exclude
        public boolean isWrongAnswer() {
            return maxPoints != null && (answerPoints == null || answerPoints <= 0);
        }

        static String codeOf(SurveyAnswer i) {
            return i.code;
        }

        static int countOf(SurveyAnswer i) {
            return i.count;
        }

        static Integer weightOf(SurveyAnswer i) {
            return i.weight;
        }

        /**
         * Rounded to the nearest whole percent, so a count of 1 out of a total of 3 gives 33. A
         * total of 0 gives 0 instead of dividing by zero.
         */
        public int getPercentage(int total) {
            return total == 0 ? 0
                    : (int) Math.round(100d * count / total);
        }

        @Exclude
        public int getScore() {
            // An unweighted answer scores one point per response.
            return count * (weight != null ? weight : 1);
        }

        public double getWeightedAverage(int total) {
            return total == 0 ? 0
                    : getScore() / (double) total;
        }

        public static final class Fields {
            public static final String answerPoints = "answerPoints";
            public static final String code = "code";
            public static final String count = "count";
            public static final String maxPoints = "maxPoints";
            public static final String weight = "weight";
        }
    }

    /**
     * Container for funding results
     */
    @Data
    public static class FundingResult {
        private Reward totalPledges;
        private Reward totalFunded;
        private Reward totalNfs;

        public static final class Fields {
            public static final String totalFunded = "totalFunded";
            public static final String totalNfs = "totalNfs";
            public static final String totalPledges = "totalPledges";
        }
    }


    // specifies a set of option codes, or any option ("*"), optionally complemented ("~")
    public static class SubsetSpec {
        public static final String ANY = "*";
        public static final String COMPLEMENT = "~";

        private String choice;
        private boolean complement;

        /**
         * Each value must occur as a substring of the choice, matched case-sensitively; choice
         * "ABC" matches the values A and C but not D. An empty list matches.
         */
        private boolean isMatchingAll(List<String> values) {
            for (String v : values) {
                if (!choice.contains(v)) return false;
            }

            return true;
        }

        /**
         * "~AB" gives a complemented choice of "AB". "~" on its own becomes the complemented
         * wildcard, and any input containing "*", such as "A*", collapses to the plain wildcard.
         * Empty input gives null.
         */
        public static SubsetSpec valueOf(String s) {
            if (StringUtils.isEmpty(s)) return null;

            SubsetSpec spec = new SubsetSpec();

            if (s.startsWith(COMPLEMENT)) {
                spec.complement = true;
                s = s.substring(1);
            }

            s = StringUtils.isEmpty(s) ? ANY : s;

            spec.choice = !s.contains(ANY) // ignore arg if contains WC
                    ? s
                    : ANY;

            return spec;
        }

        /**
         * An exclusive-or: a complemented spec inverts the match result, and a plain one keeps it.
         */
        protected boolean complement(boolean isMatch) {
            return complement != isMatch;
        }

        public String getChoice() {
            return choice;
        }

        public boolean isAny() {
            return !complement && isWildcard();
        }

        public boolean isComplement() {
            return complement;
        }

        public boolean isMatching(String value) {
            // Unlike the list form, this compares the whole choice string ignoring case, so choice
            // "AB" does not match the single value "A".
            return complement(isWildcard() || value.equalsIgnoreCase(choice));
        }

        public boolean isMatching(List<String> values) {
            return complement(isWildcard()
                    ? !values.isEmpty() // wildcard matches anything, unless this is an empty search
                    : isMatchingAll(values));
        }

        /**
         * The complemented wildcard therefore matches no single value, and a list only when the
         * list is empty.
         */
        public boolean isNone() {
            return complement && isWildcard();
        }

        public boolean isSpecificOption() {
            // The choice is never empty after valueOf, so charAt(0) is in range. The wildcard
            // returns false here because "*" is not a letter.
            return Character.isLetter(choice.charAt(0));
        }

        public boolean isWildcard() {
            return choice.equals(ANY);
        }

        @NotNull
        @Override
        public String toString() {
            return complement ? COMPLEMENT + choice : choice;
        }
    }
}

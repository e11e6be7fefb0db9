/*
 * Plain JUnit checks of model rules that need no Android runtime. They cover role defaults per
 * product flavour and the "text + BaseMetaModel.META_SEP + JSON" descriptions read by
 * PrivateListing, PromotionInfo and SubscriptionInfo. They also cover the survey text format and
 * money and reward arithmetic. Each parser is tested on good input, on a toString round trip where
 * one exists, and on bad input. Empty text gives null, and broken meta gives an invalid or partly
 * filled object rather than an exception.
 */
package co.fenlafen.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Test;

public class ModelRulesTest {

    @Test
    public void productDefaultsSplitOpsBetweenAdminsAndDefaultUsers() {
        ProductDefaults joblio = new ProductDefaults(ProductFlavour.JOBLIO);
        RoleDef user = joblio.getRoleDef("user");
        // Role names are looked up case-insensitively: "user" and "USER" return the same instance,
        // checked below.
        RoleDef admin = joblio.getRoleDef("ADMIN");
        // SHOULD and enabled by default: both lists
        assertTrue(user.getAllowedOps().contains(Op.SEE_JOBS));
        assertTrue(admin.getAllowedOps().contains(Op.SEE_JOBS));
        // not enabled by default: admins only
        assertFalse(user.getAllowedOps().contains(Op.DEMO));
        assertTrue(admin.getAllowedOps().contains(Op.DEMO));
        // NEVER in Joblio: nobody
        assertFalse(admin.getAllowedOps().contains(Op.SEE_NEWS));
        // opt-in ops stay with admins where the product does not allow them
        assertFalse(new ProductDefaults(ProductFlavour.REBOUNTY).getRoleDef("USER").getAllowedOps().contains(Op.SEE_JOBS));
        assertSame(user, joblio.getRoleDef("USER"));
        // A role the flavour does not define yields null rather than an empty role.
        assertNull(joblio.getRoleDef("guest"));
        assertEquals(java.util.Arrays.asList("USER", "ADMIN"), joblio.getAvailableRoles());
    }

    @Test
    public void privateListingResolvesAPriceIntoMoneyOrPoints() {
        // Worked example of this meta: moneyFactor 0.9 and pointsMultiplier 10 applied to a 20 USD
        // price give 18 USD as the main price and 200 points as the first alternative, since mode
        // EITHER keeps both.
        PrivateListing listing = PrivateListing.valueOf("Partner prices" + BaseMetaModel.META_SEP
                + "{\"listingLevel\":\"MERCHANT\",\"listingMode\":\"EITHER\",\"merchantId\":\"m1\","
                + "\"moneyFactor\":\"0.9\",\"pointsCurrency\":\"POINT\",\"pointsMultiplier\":\"10\"}");
        assertTrue(listing.isValid());
        Price price = new Price();
        price.setMainPrice(Reward.valueOf(new Money(new BigDecimal("20"), Currency.USD)));
        Price resolved = listing.getListingResolver(null, Currency.NONE, null).getListingPrice(price);
        // compareTo is used because BigDecimal.equals also compares scale, so 18 and 18.0 would
        // not be equal.
        assertEquals(0, new BigDecimal("18").compareTo(resolved.getMainPrice().getMoney().getAmountAsBigDecimal()));
        assertEquals(200, resolved.getAltPrice1().getPoints().getAmount());

        // An empty string yields null. Text without the separator, or with unparsable JSON after
        // it, still yields an object, but isValid reports false.
        assertNull(PrivateListing.valueOf(""));
        assertFalse(PrivateListing.valueOf("no meta here").isValid());
        assertFalse(PrivateListing.valueOf("broken" + BaseMetaModel.META_SEP + "{not json").isValid());
    }

    @Test
    public void surveyParsesAQuizAndScoresItsOptions() {
        // Survey text layout: a type prefix ("MCQ:"), the question, a blank line, a "--" line,
        // then one option per line as "key: label (=weight, reward:<amount currency>)".
        Survey survey = Survey.valueOf("MCQ: Which city is the capital of France?\n\n--\nA: Rome (=0)\n"
                + "B: Paris (=100, reward:<5 POINT>)");
        assertEquals(Survey.SurveyType.MCQ, survey.getTypeAsEnum());
        assertEquals("Which city is the capital of France?", survey.getQuestion());
        assertTrue(survey.isValid());
        // The maximum weight is the highest option weight, here 100 from B. isCorrectChoice
        // compares an option against it, so B (100) is correct and A (0) is not.
        assertEquals(Integer.valueOf(100), survey.getMaxWeight());
        assertTrue(survey.getOption("B").isCorrectChoice(survey.getMaxWeight()));
        assertFalse(survey.getOption("A").isCorrectChoice(survey.getMaxWeight()));
        assertEquals(5, survey.getOption("B").getReward().getPoints().getAmount());
        // written back and read again, the options keep their weights and rewards
        Survey again = Survey.valueOf(survey.toString());
        assertEquals(2, again.getOptions().size());
        assertEquals("5 POINT", again.getOption("B").getReward().toString());

        // a question without the options line is no valid survey
        assertFalse(Survey.valueOf("Just a question?").isValid());
        assertNull(Survey.valueOf(""));
    }

    @Test
    public void promotionAndSubscriptionReadTheirMetaFromTheDescription() {
        PromotionInfo promotion = PromotionInfo.valueOf("Ten percent off" + BaseMetaModel.META_SEP
                + "{\"type\":\"DISCOUNT\",\"couponCode\":\"SAVE10\",\"deliveryFee\":\"2.00 USD\","
                + "\"discountInfo\":{\"percentageDiscount\":10}}");
        // Only the text before the separator is the description; the JSON supplies type, coupon,
        // fee and discount.
        assertEquals("Ten percent off", promotion.getDescription());
        assertEquals("SAVE10", promotion.getCouponCode());
        assertEquals(Promotion.PromotionType.DISCOUNT, promotion.getTypeAsEnum());
        assertTrue(promotion.hasDiscount());
        // deliveryFee is parsed from "2.00 USD" into money and printed back in the same form.
        assertEquals("2.00 USD", promotion.getDeliveryFee().toString());
        assertNull(PromotionInfo.valueOf(""));
        // JSON cut off mid-object still keeps the description, and fields left unread come back
        // null.
        PromotionInfo broken = PromotionInfo.valueOf("Broken" + BaseMetaModel.META_SEP + "{\"type\":");
        assertNull(broken.getCouponCode());
        assertEquals("Broken", broken.getDescription());

        SubscriptionInfo subscription = SubscriptionInfo.valueOf("Monthly club" + BaseMetaModel.META_SEP
                + "{\"title\":\"Club\",\"groupId\":\"g1\",\"trialPeriod\":7,\"paymentFrequencies\":"
                + "{\"m\":{\"id\":\"m\",\"type\":\"MONTHLY\",\"priceStr\":\"5.00 USD\"}}}");
        assertEquals("Club", subscription.getTitle());
        // The JSON number 7 is read back as a Long.
        assertEquals(Long.valueOf(7), subscription.getTrialPeriod());
        // Payment frequencies are keyed by their id ("m"); each price is parsed from its priceStr.
        assertEquals("5.00 USD", subscription.getPaymentFrequency("m").getPrice().toString());
        // Writing the subscription back to text and reading it again must keep both the meta and
        // the description.
        SubscriptionInfo reread = SubscriptionInfo.valueOf(subscription.toString());
        assertEquals("g1", reread.getGroupId());
        assertEquals("Monthly club", reread.getDescription());
    }

    @Test
    public void moneyAndRewardsAddUpAndReadBack() {
        // Reward text joins parts with " + ". Adding 2.50 USD sums only the money part, 12.50 +
        // 2.50 = 15.00, and leaves points and voucher as they were.
        Reward reward = Reward.valueOf("12.50 USD + 100 POINT + voucher:V1");
        Reward sum = Reward.add(reward, Reward.valueOf("2.50 USD"));
        assertEquals("15.00 USD + 100 POINT + voucher:V1", sum.toString());
        assertTrue(Reward.valueOf("30 POINT").isPointsOnly());
        // Blank text gives no reward at all, while a null Money gives an empty reward object.
        assertNull(Reward.valueOf(" "));
        assertTrue(Reward.valueOf((Money) null).isEmpty());
        Money euros = new Money(new BigDecimal("10"), Currency.EUR);
        // The converter supplies the rate: 10 EUR × 1.1 = 11.00 USD. When it returns null,
        // convertOpt hands back the same instance unconverted.
        assertEquals("11.00 USD", euros.convertOpt(Currency.USD, (from, to) -> new BigDecimal("1.1")).toString());
        assertSame(euros, euros.convertOpt(Currency.USD, (from, to) -> null));
        // The blank part before the bar produces no price, so "5 POINT" becomes the main price and
        // altPrice1 stays null.
        Price price = Price.valueOf(" | 5 POINT");
        assertEquals("5 POINT", price.getMainPrice().toString());
        assertNull(price.getAltPrice1());
    }
}

/*
 * Runs a short demo of the library: a cache of at most 100 entries that each live 60000 ms,
 * DateCalculator.computeAgeFromString on two date strings, and StringTool.hideBeginning on a card
 * number.
 */
import com.lannofen.common.tool.cache.CommonCache;
import com.lannofen.common.tool.date.DateCalculator;
import com.lannofen.common.tool.string.StringTool;

/** README's example: a few calls into the library. */
public class Example {
    public static void main(String[] args) {
        CommonCache<String, String> cache = new CommonCache<>("DEMO", "greetings", 100, 60_000L);
        cache.put("fr", "Bonjour");
        // The single get after the put is a hit, so the printed rate is 100.0.
        System.out.println(cache.get("fr") + " (hit rate " + cache.getHitPercentage() + "%)");
        System.out.println("Age: " + DateCalculator.computeAgeFromString("07/12/1996", "10/12/2026", false));
        System.out.println("Card: " + StringTool.hideBeginning("4111111111111111", 12, '*'));
    }
}

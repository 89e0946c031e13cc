/*
 * Maps rule keys to numeric values and picks one entry at random as an LSGRule pair.
 * LSGRuleEventListener fills a new instance through setRule on each read.
 */
package com.norrara.sdk.firebase.models;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class LSGRules {
    private Map<String, Double> rules;


    public LSGRules() {
        this.rules = new HashMap<String, Double>();
    }

    public void setRule(String key, Double value) {
        this.rules.put(key, value);
    }

    public Map<String, Double> getRules() {
        return rules;
    }

    /**
     * Draws an index below the size and walks the entry set to it; for three rules, index 2
     * returns the third entry in HashMap iteration order, not insertion order.
     */
    public LSGRule pickRandomRule() {
        if (this.rules.isEmpty()) return null;
        Random rand = new Random();
        int randomInt = rand.nextInt(this.rules.size());

        int i = 0;
        for (Map.Entry<String, Double> e : this.rules.entrySet()) {
            if (i == randomInt) {
                return new LSGRule(e.getKey(), e.getValue());
            }
            i++;
        }
        return null;
    }

    /**
     * An inner class, so each instance is tied to the LSGRules that created it.
     */
    public class LSGRule {
        private String key;
        private Double value;

        public LSGRule(String key, Double value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public Double getValue() {
            return value;
        }
    }
}

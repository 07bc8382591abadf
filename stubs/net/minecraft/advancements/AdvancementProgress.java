// Stand-in for Minecraft's advancement progress: which criteria one player has.
package net.minecraft.advancements;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class AdvancementProgress {
    private final Map<String, Instant> criteria = new LinkedHashMap<>();
    private final Set<String> known = new LinkedHashSet<>();
    private AdvancementRequirements requirements = AdvancementRequirements.EMPTY;

    public void update(AdvancementRequirements requirements) {
        Set<String> names = requirements.names();
        criteria.keySet().retainAll(names);
        known.clear();
        known.addAll(names);
        this.requirements = requirements;
    }

    public boolean isDone() { return requirements.test(criteria::containsKey); }

    public boolean grantProgress(String criterion) {
        if (!known.contains(criterion) || criteria.containsKey(criterion)) return false;
        criteria.put(criterion, Instant.now());
        return true;
    }

    public boolean revokeProgress(String criterion) { return criteria.remove(criterion) != null; }
}

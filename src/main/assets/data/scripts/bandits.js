var bandits = new Encounter(2, 5, 12, 1, 4, "bandit", "bandit", "bandits", "MALE");
selectDialogOption(bandits, bandits.pluralize("[Name] step out of the trees and demand your gold."), ["Fight", "Flee"], function(choice) {
	if (choice == "Fight") {
		beginCombat(bandits.createEnemies(), true, false);
		return null;
	}
	return escape();
});

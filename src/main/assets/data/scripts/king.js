var result;
if (getTotalGold() >= 150) {
	result = askYesNo("The king will name you his heir for 150 gold. Pay him?", function(yes) {
		if (yes && expendGold(150)) {
			win("The old king names you his heir. You are crowned!");
		}
	});
} else {
	result = showDialog("king", "The king has no time for a penniless wanderer. Come back with 150 gold.");
}
result;

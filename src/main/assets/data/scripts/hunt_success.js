showMessage("The hunt also brings you a fine pelt.", function() {
	return loot("pelt");
});

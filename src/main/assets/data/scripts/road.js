showMessage("You help a merchant mend his cart, and he pays you for your trouble.", function() {
	return loot("merchant");
});

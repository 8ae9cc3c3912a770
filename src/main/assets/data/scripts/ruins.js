showMessage("You search the crumbling ruins.", function() {
	return loot("ruins");
});

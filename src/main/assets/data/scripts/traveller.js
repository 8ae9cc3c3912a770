showDialog("stranger", "A traveller shares a meal and a few coins with you.", function() {
	return loot("small");
});

showMessage("While fording the river you catch some fish.", function() {
	return loot("river");
});

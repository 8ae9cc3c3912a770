var wolves = new Encounter(1, 4, 12, 1, 3, "wolf", "wolf", "wolves", "NEUTER");
showDialog(wolves, wolves.pluralize("A hungry [name] attacks!"), function() {
	beginCombat(wolves.createEnemies(), false, false);
});

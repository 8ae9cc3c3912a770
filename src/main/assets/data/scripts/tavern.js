selectOption("The tavern is warm and loud. What will you do?", ["Hire a mercenary", "Listen for rumours"], function(choice) {
	if (choice == "Hire a mercenary") {
		var members = new Encounter(1, 6, 14, 1, 4, "0", "mercenary", "mercenaries", "MALE").joinParty();
		members[0].isHunter = true;
		members[0].leaveWhenStarving = true;
		return showDialog(members[0], "A mercenary joins your party.");
	}
	var ruins = getAnyHexWithTag("RUINS");
	addTitle(ruins.x, ruins.y, "flag", "N", "Old Ruins");
	placeParticle("smoke", ruins.x, ruins.y);
	return addStamp(ruins.x, ruins.y, "camp", true);
});

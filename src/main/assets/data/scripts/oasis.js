showDialog("stranger", "The cool water of the oasis refreshes you.", function() {
	player.heal(2);
});

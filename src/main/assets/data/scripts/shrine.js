showDialog("stranger", "The monks of the temple bless your journey.", function() {
	player.heal(5);
	setLuckBonus(1);
});

showMessage("The hunt goes badly and you twist an ankle.", function() {
	player.damage(2);
});

({
	onNewCombat: function(me, allies, enemies) {
	},
	getText: function(me, allies, enemies) {
		return "Shield Bash";
	},
	canRun: function(me, allies, enemies) {
		return true;
	},
	run: function(me, target, allies, enemies) {
		for (var i = 0; (target == null || target.isDead()) && i < enemies.size; i++) {
			target = enemies.get(i);
		}
		return target.attackDamage(2, me, "slash", "damage", null);
	}
})

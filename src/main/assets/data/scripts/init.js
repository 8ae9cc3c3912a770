var temple = getAnyHexWithTag("TEMPLE");
temple.setRestCost(0);
var castle = getAnyHexWithTag("CASTLE");
addCustomAction(castle.x, castle.y, "Audience with the King", "king");
player.addAbility("bash");

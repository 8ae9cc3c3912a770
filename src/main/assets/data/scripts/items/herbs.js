player.heal(6);
showMessage("You chew the herbs and feel your wounds close.");

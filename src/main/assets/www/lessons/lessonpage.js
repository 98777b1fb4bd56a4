// Called by MainActivity: setStyles('lessonBlack','#000000') for white text on black,
// setStyles('lessonWhite','#FFFFFF') for black text on white.
function setStyles(className, colour) {
	document.body.className = className;
	document.body.style.backgroundColor = colour;
}
